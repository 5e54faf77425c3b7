/*
 * Robolectric tests of the web view's load timeout and error reporting, using a 300 ms timeout and
 * a handler that records each error as code, message and URL. A load that does not finish in time
 * reports code 0 with "Timeout", and a finish cancels that report. A new load replaces the pending
 * one, and only main-frame resource errors are passed on.
 */
package com.alnedor.wordapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.alnedor.wordapp.interfaces.IWebViewErrorHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final int TIME_OUT = 300;

    /**
     * Synchronized because reports may arrive from a timer thread while the test thread reads the
     * list.
     */
    private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    private WebView web;

    @Before
    public void setUp() {
        web = new WebView(RuntimeEnvironment.getApplication());
        web.setTimeOut(TIME_OUT);
        web.setErrorHandler(new IWebViewErrorHandler() {
            @Override
            public void onWebViewError(int errorCode, String message, String failingUrl) {
                errors.add(errorCode + " " + message + " " + failingUrl);
            }
        });
    }

    @Test
    public void aLoadThatDoesNotFinishInTimeIsReported() throws InterruptedException {
        web.loadUrl("http://webbook.example/a");
        // Sleeping three timeouts, 900 ms, leaves ample time for the single report.
        Thread.sleep(3 * TIME_OUT);
        assertEquals(Arrays.asList("0 Timeout http://webbook.example/a"), errors);
    }

    @Test
    public void aFinishedLoadIsNotReported() throws InterruptedException {
        web.loadUrl("http://webbook.example/a");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://webbook.example/a");
        Thread.sleep(3 * TIME_OUT);
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void aNewLoadClearsThePreviousTimeOut() throws InterruptedException {
        web.loadUrl("http://webbook.example/a");
        // Loading b before a's timeout fires leaves only b reported, so a's pending timeout was
        // cleared.
        web.loadUrl("http://webbook.example/b");
        Thread.sleep(3 * TIME_OUT);
        assertEquals(Arrays.asList("0 Timeout http://webbook.example/b"), errors);
    }

    @Test
    public void mainFrameErrorsAreReportedInBothForms() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "Host lookup failed", "http://webbook.example/a");
        WebResourceError failed = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -6;
            }

            @Override
            public CharSequence getDescription() {
                return "Connection failed";
            }
        };
        client.onReceivedError(web, request("http://webbook.example/b", true), failed);
        // This error is for a sub-resource rather than the main frame, so it is dropped and only
        // two reports are expected.
        client.onReceivedError(web, request("http://webbook.example/b.png", false), failed);

        assertEquals(Arrays.asList("-2 Host lookup failed http://webbook.example/a",
                "-6 Connection failed http://webbook.example/b"), errors);
    }

    private static WebResourceRequest request(final String url, final boolean isForMainFrame) {
        // The proxy answers isForMainFrame with the flag and any other method with the parsed URL,
        // so getUrl returns it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebViewTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? isForMainFrame : Uri.parse(url));
    }
}
