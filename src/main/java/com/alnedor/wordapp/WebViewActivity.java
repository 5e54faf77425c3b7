/*
 * Main activity that hosts the web app, the bridge for page scripts and the network error dialog.
 * The static wv and that fields let QRReaderActivity pass scan results back through the static
 * callbacks, which use loadBook to run a JavaScript call in the current page. A scan request from
 * the page goes through the permission check before the scanner activity starts. When there is no
 * connection, the page is hidden behind a dialog that offers exit or retry.
 */
package com.alnedor.wordapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.alnedor.wordapp.interfaces.IQrFunctions;
import com.alnedor.wordapp.interfaces.IWebViewErrorHandler;

import org.json.JSONObject;

public class WebViewActivity extends PermisionRequester implements IWebViewErrorHandler, IQrFunctions {

    private static final String TAG = "  !!!  " + WebViewActivity.class.getSimpleName();

    /**
     * Static handles set in onCreate; the static methods below need onCreate to have run, and a
     * newer instance replaces them.
     */
    public static WebView wv;
    public static final String ABOUT_BLANK = "about:blank";
    public static final String QR_APP_API = "QRAppApi";

    private static Activity that;

    public static final int DEVICE_NOT_CONNECTED = 1000;
    public static final String DEVICES_IS_NOT_CONNECTED_TO_THE_INTERNET = "Devices is not connected to the internet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first because loadBook and the error dialog use it.
        that = this;
        getSupportActionBar().hide();
        if(!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        wv = findViewById(R.id.webview);
        wv.setTimeOut(BuildConfig.TIME_OUT);
        // Page scripts reach JsInterface as the global object QRAppApi.
        wv.addJavascriptInterface(new JsInterface(this), QR_APP_API);
        wv.setErrorHandler(this);

        loadBook(null);
    }

    @Override
    public String VERSION_NAME() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void afterGranted(int requestCode) {
        showScanner(requestCode == AUTO);
    }

    @Override
    public void onDeny(int requestCode) {
        // A denial in auto mode closes the task; in manual mode the page stays open.
        if (requestCode == AUTO) {
            finishAffinity();
        }
    }

    private static void loadBook(String jsCallback) {
        if(!isConnected()) {
            handleLoadError(jsCallback);
            return;
        }

        // Restores the body in case an earlier error hid it.
        showWebViewContent(true);



        // With a callback, the current page runs it and no URL is loaded.
        if(jsCallback != null) {
            wv.evaluateJavascript(jsCallback, null);
            return;
        }

        Bundle bundle = that.getIntent().getExtras();
        if (bundle == null) {
            wv.loadUrl(BuildConfig.DefaultURL);
        } else {
            // The URL extra overrides the default when present; a bundle without it still loads
            // the default.
            String str = bundle.getString("URL", BuildConfig.DefaultURL);
            wv.loadUrl(str);
        }
    }

    // The scanned text is passed as an escaped JavaScript string literal
    public static void openQRAutoCallBack(String url) {
        // Example: scanning ab"c runs openQRAutoCallBack("ab\"c"); in the page.
        loadBook("openQRAutoCallBack(" + JSONObject.quote(url) + ");");
    }

    public static void openQRManualCallBack(String url) {
        loadBook("openQRManualCallBack(" + JSONObject.quote(url) + ");");
    }

    private static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) that.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onWebViewError(int statusCode, String statusMessage, String fauilingUrl) {
        Log.d(TAG, "onWebViewError: " + statusCode);

        // Errors while online are only logged; the dialog appears only when no network is
        // available.
        if (isConnected()) return;

        handleLoadError(null);
    }

    private static void showWebViewContent(boolean isVisible) {
        // An empty value restores the stylesheet's display, while none hides the page behind the
        // dialog.
        wv.evaluateJavascript("document.body.style.display='" + (isVisible ? "" : "none") + "';", null);
    }

    private static void handleLoadError(String javascriptCallBack) {
        // Posted to the UI thread so that any thread can call it.
        that.runOnUiThread(new Runnable() {
            public void run() {
                WebViewActivity.showWebViewContent(false);
                BasicNotificationDialog dialog = new BasicNotificationDialog(that);
                dialog.setOKHandler(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        that.finishAffinity();
                    }
                });

                dialog.setOtherButton(
                        "Try Again",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Retries the same load or callback; if the device is still
                                // offline, a new dialog appears.
                                loadBook(javascriptCallBack);
                            }
                        }
                );

                dialog.show(
                        "Network Error",
                        "Please check your internet connection."
                );
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the web history; at its start the page's onClosingApp decides what
            // happens, and the activity is never finished here.
            if (wv.canGoBack()) {
                Log.d("EXIT", "History going back.");
                wv.goBack();
            } else {
                Log.d("EXIT", "Nofity webview onClosingApp");
                wv.evaluateJavascript("onClosingApp();", null);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void OpenQrScanner(boolean isStartInAutoMode) {
        // When permissions are missing, afterGranted opens the scanner later with the same mode.
        if (checkForPermission(isStartInAutoMode ? AUTO : MANUAL)) {
            showScanner(isStartInAutoMode);
        }
    }

    private void showScanner(boolean isStartInAutoMode) {
        Intent intent = new Intent(WebViewActivity.this, QRReaderActivity.class);
        intent.putExtra("startScanModeAuto", isStartInAutoMode);
        startActivity(intent);
    }

    @Override
    public void clearHistory() {
        // Bridge calls arrive off the UI thread, while WebView methods must run on it.
        that.runOnUiThread(new Runnable() {
            public void run() {
                wv.clearHistory();
            }
        });
    }

    @Override
    public void exit() {
        Log.d("EXIT", "Exit called from webview finishAffinity");
        finishAffinity();
    }

    //  Large and extra-large screens count as tablets
    public static boolean isTablet(Context context) {
        // Example: a normal screen has size class 2, below large at 3, so it returns false; xlarge
        // at 4 returns true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
