/*
 * Bridges page JavaScript to the app. Each method, annotated for WebView's JavaScript bridge,
 * forwards to the IQrFunctions object passed in. The two scan methods differ only in the auto flag
 * and return true once the call is forwarded.
 */
package com.alnedor.wordapp;

import android.webkit.JavascriptInterface;

import com.alnedor.wordapp.interfaces.IQrFunctions;

public class JsInterface {

    private IQrFunctions iQr;

    public JsInterface(IQrFunctions iQr) {
        this.iQr = iQr;
    }

    @JavascriptInterface
    public boolean openQRAuto() {
        iQr.OpenQrScanner(true);
        return true;
    }

    @JavascriptInterface
    public void clearHistory() {iQr.clearHistory();}

    @JavascriptInterface
    public boolean openQRManual() {
        iQr.OpenQrScanner(false);
        return true;
    }

    @JavascriptInterface
    public String getVersion() {
        return iQr.VERSION_NAME();
    }

    @JavascriptInterface
    public void exit() { iQr.exit(); }
}
