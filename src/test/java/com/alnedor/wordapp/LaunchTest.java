/*
 * Robolectric tests of the app's start. The splash screen hands over to the web view after three
 * seconds. The web view then loads the configured book URL, or the URL passed in the intent, with
 * the page bridge, the timeout and the user-agent suffix set.
 */
package com.alnedor.wordapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStartsTheWebViewAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

        // 2900 ms of simulated main-looper time is just under the three-second delay, so the
        // splash must still be running. The next 200 ms brings the total to 3100 ms and crosses
        // the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webViewLoadsTheBookWithTheBridge() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        // wv is a static field, so it holds the web view of whichever activity was built last.
        // These checks rely on this test's activity being that one.
        ShadowWebView web = shadowOf(WebViewActivity.wv);
        assertSame(WebViewActivity.wv, activity.findViewById(R.id.webview));
        assertEquals(BuildConfig.DefaultURL, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("QRAppApi") instanceof JsInterface);
        assertEquals(BuildConfig.TIME_OUT, WebViewActivity.wv.timeOutInMili);
        assertTrue(WebViewActivity.wv.getSettings().getUserAgentString().endsWith(" WordApp-Android"));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void webViewLoadsTheUrlExtraElseTheBook() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("URL", "http://webbook.example/other");
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals("http://webbook.example/other", shadowOf(WebViewActivity.wv).getLastLoadedUrl());

        // This launch carries only an unrelated extra and no URL, so the default book loads. wv
        // now points at this second activity's view.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("other", 1)).setup();
        assertEquals(BuildConfig.DefaultURL, shadowOf(WebViewActivity.wv).getLastLoadedUrl());
    }
}
