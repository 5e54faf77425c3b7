/*
 * Robolectric tests of the web view activity's behaviour around the page. They cover loading only
 * while online, the Network Error dialog and its retry, and page errors. They also cover the
 * bridge's version, history and exit calls, camera permission requests before the scanner opens,
 * the back key, and new windows. Connectivity is faked by swapping the shadow's active network,
 * and dialogs are answered through their buttons. Permission requests are answered by feeding a
 * result back to the activity as the platform would.
 */
package com.alnedor.wordapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Extra keys the platform uses to carry a permission request's names and results back to the
     * requesting activity.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private ShadowConnectivityManager network;
    private NetworkInfo online;
    private WebViewActivity activity;
    private ShadowWebView web;
    private JsInterface bridge;

    @Before
    public void setUp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        network = shadowOf(connectivity);
        // The default active network is saved so setOnline(true) can restore it; a null active
        // network reads as offline.
        online = connectivity.getActiveNetworkInfo();
    }

    private void launch() {
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        web = shadowOf(WebViewActivity.wv);
        bridge = (JsInterface) web.getJavascriptInterface("QRAppApi");
    }

    private void setOnline(boolean isOnline) {
        network.setActiveNetworkInfo(isOnline ? online : null);
    }

    /**
     * Checks that the latest dialog is showing with the expected title and clicks the given
     * button. It then idles the main looper so work posted by the click runs before the caller
     * checks.
     */
    private static void click(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView shownTitle = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(title, shownTitle.getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending permission request as Android does; returns the request. */
    private Intent answerPermissions(int... results) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no results, the answer carries an empty names array, which is how a cancelled
        // request comes back. Otherwise it echoes the requested names in their order.
        Intent answer = new Intent().putExtra(NAMES, results.length == 0 ? new String[0] : request.getStringArrayExtra(NAMES))
                .putExtra(RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private void assertScannerOpened(boolean inAutoMode) {
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRReaderActivity.class.getName(), scanner.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(inAutoMode, scanner.getBooleanExtra("startScanModeAuto", !inAutoMode));
    }

    @Test
    public void offlineTheBookWaitsForTryAgain() {
        setOnline(false);
        launch();
        assertNull(web.getLastLoadedUrl());
        // Offline, the page is not loaded and the negative button only brings the dialog back.
        // Once online, the same button loads the book.
        click("Network Error", DialogInterface.BUTTON_NEGATIVE);
        setOnline(true);
        click("Network Error", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BuildConfig.DefaultURL, web.getLastLoadedUrl());

        // A callback arriving offline is held back too: it is evaluated only after the retry
        // succeeds online.
        setOnline(false);
        WebViewActivity.openQRAutoCallBack("word");
        setOnline(true);
        click("Network Error", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("openQRAutoCallBack(\"word\");", web.getLastEvaluatedJavascript());
    }

    @Test
    public void pageErrorsShowTheNetworkErrorOnlyWhileOffline() throws InterruptedException {
        launch();
        // While online, a page error shows no dialog.
        web.getWebViewClient().onReceivedError(WebViewActivity.wv, -2, "Host lookup failed", BuildConfig.DefaultURL);
        assertNull(ShadowDialog.getLatestDialog());

        setOnline(false);
        // With a 100 ms timeout and no network, waiting 1000 ms lets the load time out and show
        // Network Error. Its positive button finishes the activity.
        WebViewActivity.wv.setTimeOut(100);
        WebViewActivity.wv.loadUrl(BuildConfig.DefaultURL);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        click("Network Error", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBridgeGivesTheVersionClearsTheHistoryAndExits() throws InterruptedException {
        launch();
        assertEquals(BuildConfig.VERSION_NAME, bridge.getVersion());

        web.pushEntryToHistory("http://webbook.example/1");
        web.pushEntryToHistory("http://webbook.example/2");
        // clearHistory runs on another thread, as bridge calls from the page do. The idle
        // afterwards runs what it posted to the main looper.
        Thread page = new Thread(bridge::clearHistory);
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WebViewActivity.wv.canGoBack());

        bridge.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openQRAsksForTheCameraThenOpensTheScannerInItsMode() {
        launch();
        // Without the permissions granted, openQRManual still returns true but first asks for
        // INTERNET and CAMERA, in that order. The scanner opens only after both come back granted.
        assertTrue(bridge.openQRManual());
        Intent request = answerPermissions(GRANTED, GRANTED);
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}, request.getStringArrayExtra(NAMES));
        assertScannerOpened(false);
        assertTrue(bridge.openQRAuto());
        answerPermissions(GRANTED, GRANTED);
        assertScannerOpened(true);

        // Once the application holds both permissions, the request is skipped and the scanner
        // opens straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        assertTrue(bridge.openQRManual());
        assertScannerOpened(false);
    }

    @Test
    public void aDeniedCameraShowsPermissionsErrorWhoseOkClosesTheAppInAutoModeOnly() {
        launch();
        bridge.openQRManual();
        // With the camera denied, OK on the Permissions Error dialog leaves the activity running
        // in manual mode but finishes it in auto mode.
        answerPermissions(GRANTED, DENIED);
        click("Permissions Error", DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        bridge.openQRAuto();
        answerPermissions(GRANTED, DENIED);
        click("Permissions Error", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledRequestClosesTheAppInAutoModeWithoutADialog() {
        launch();
        bridge.openQRAuto();
        // An empty answer is a cancelled request; in auto mode the app closes with no dialog.
        answerPermissions();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyGoesBackInTheHistoryElseTellsThePage() {
        launch();
        web.pushEntryToHistory("http://webbook.example/1");
        web.pushEntryToHistory("http://webbook.example/2");
        // With two history entries, one back key steps back to the first, and the page is not told
        // of closing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(WebViewActivity.wv.canGoBack());
        assertFalse("onClosingApp();".equals(web.getLastEvaluatedJavascript()));

        // With no history left, the back key evaluates onClosingApp() in the page instead and
        // leaves the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onClosingApp();", web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewWindowOpensInTheOutsideBrowser() {
        launch();
        // A new-window request with no link under the hit test is refused and starts nothing.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(web.getWebChromeClient().onCreateWindow(WebViewActivity.wv, false, false, null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With an anchor's URL under the hit test, a user-gesture new window opens that URL
        // through a VIEW intent.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://elsewhere.example/"));
        web.getWebChromeClient().onCreateWindow(WebViewActivity.wv, false, true, null);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://elsewhere.example/"), browser.getData());
    }
}
