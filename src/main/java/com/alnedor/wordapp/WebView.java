/*
 * WebView subclass that reports main-frame load failures and load timeouts to an
 * IWebViewErrorHandler. Each loadUrl arms a timer. The client callbacks and the timer write the
 * last error into one-element arrays, and handleError forwards it once and clears the flag. It
 * also tags the user agent, enables JavaScript and storage, and sends new-window requests to
 * another app.
 */
package com.alnedor.wordapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.alnedor.wordapp.interfaces.IWebViewErrorHandler;
import com.alnedor.wordapp.interfaces.IWebViewWrapper;
import com.github.alberix.$;
import com.github.alberix.Function;

import java.util.concurrent.ScheduledFuture;

public class WebView extends android.webkit.WebView implements IWebViewWrapper {
    private String rootUrl;

    private IWebViewErrorHandler errorHandler;

    /**
     * Last-error slots shared by the client callbacks, the timer and handleError; only
     * wasLastLoadError is reset after reporting.
     */
    final boolean[] wasLastLoadError = {false};
    final int[] lastStatusCode = {200};
    final String[] lastErrorDescrption = {""};
    final String[] lastFauilingUrl = {""};
    /**
     * Replaced through setTimeOut; WebViewActivity sets it from BuildConfig before its first load.
     */
    int timeOutInMili = DEFAULT_TIMEOUT;
    private boolean didLoadFinish;
    private ScheduledFuture timeOutId = null;

    public WebView(Context context)
    {
        super(context);
        initWebView();
    }

    public WebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWebView();
    }

    public WebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initWebView();
    }

    public void loadUrl(final String url) {
        rootUrl = url;
        super.loadUrl(rootUrl);

        this.didLoadFinish = false;

        // Cancelling the previous timer means only the latest load is timed, so an older load
        // can't report a stale timeout.
        if (timeOutId != null) {
            $.clearTimeout(timeOutId);
        }

        timeOutId = $.setTimeout(new Function<Void>() {
            @Override
            public Void apply() {
                timeOutId = null;
                // Example: with 15000 ms and no onPageFinished within 15 s, the error reported is
                // status 0 with the description Timeout and the requested URL.
                if (didLoadFinish) return null;

                wasLastLoadError[0] = true;
                lastStatusCode[0] = 0;
                lastErrorDescrption[0] = "Timeout";
                lastFauilingUrl[0] = url;
                handleError();

                return null;
            }
        }, timeOutInMili);
    }

    public int getCurrentNavigationHistory() {
        WebBackForwardList list = this.copyBackForwardList();
        return list.getCurrentIndex();
    }

    private void initWebView() {
        // Appends a marker to the default user agent so every request from this view carries it.
        String newUA= getSettings().getUserAgentString() + " WordApp-Android";
        getSettings().setUserAgentString(newUA);

        this.setWebViewClient(new WebViewClient()
        {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Failures of images, scripts and other subresources are ignored; only the main
                // document counts.
                if (!req.isForMainFrame()) return;
                wasLastLoadError[0] = true;
                lastStatusCode[0] = rerr.getErrorCode();
                lastErrorDescrption[0] = (String) rerr.getDescription();
                lastFauilingUrl[0] = req.getUrl().toString();
                handleError();
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int statusCode, String description, String fauilingUrl) {
                wasLastLoadError[0] = true;
                lastStatusCode[0] = statusCode;
                lastErrorDescrption[0] = description;
                lastFauilingUrl[0] = fauilingUrl;
                handleError();
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                didLoadFinish = true;
                // Reports any error still flagged; usually the flag was already cleared when the
                // error arrived, so nothing is sent.
                handleError();
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new navigation clears the flag, so a pending timer treats the load as
                // unfinished.
                didLoadFinish = false;

            }
        });

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);

        //  Handle Tapping open dialog the choose open... So do the open in external browser.
        setWebChromeClient(new WebChromeClient() {
            public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // With multiple windows enabled, links that ask for a new window arrive here. The
                // URL comes from the last tap's hit test and opens through ACTION_VIEW in another
                // app. Returning false creates no WebView window, and a null URL opens nothing.
                WebView.HitTestResult hr = view.getHitTestResult();
                String url = hr.getExtra();
                if (url == null) return false;
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return false;
            }
        });
    }

    private void handleError() {
        // The flag is cleared even without a handler, so each error is reported at most once and
        // is dropped if no handler is set.
        if(wasLastLoadError[0] && errorHandler != null) errorHandler.onWebViewError(lastStatusCode[0], lastErrorDescrption[0], lastFauilingUrl[0]);
        wasLastLoadError[0] = false;
    }

    @Override
    public void setErrorHandler(IWebViewErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
    public void setTimeOut(int timeOutInMiliseconds) {
        this.timeOutInMili = timeOutInMiliseconds;
    }

    @Override
    public void enableDebugger(boolean enable) {
    }

}
