/*
 * Robolectric tests of the QR scanner, driven the way the page drives it. The bridge asks for a
 * scan in manual or auto mode, and the started intent is built as a subclass that records
 * finishAffinity. Fake NV21 frames carrying a generated QR code are fed through the shadow camera.
 * The tests check that scanned text reaches the page once, escaped, through the callback of its
 * mode, and how the back button and back key leave the scanner in each mode.
 */
package com.alnedor.wordapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRReaderActivityTest {

    /** Notes whether the scanner closed the whole app rather than returning to the web view. */
    public static class Scanner extends QRReaderActivity {
        boolean closedApp;

        @Override
        public void finishAffinity() {
            closedApp = true;
            super.finishAffinity();
        }
    }

    private JsInterface bridge;

    /**
     * Adds one back-facing camera and grants both permissions up front, so the bridge opens the
     * scanner directly without a permission request. The web view activity supplies the bridge.
     */
    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        Robolectric.buildActivity(WebViewActivity.class).setup();
        bridge = (JsInterface) shadowOf(WebViewActivity.wv).getJavascriptInterface("QRAppApi");
    }

    /**
     * The bridge call only starts an intent. The scanner is then built from that next started
     * intent, so it sees the mode extra.
     */
    private ActivityController<Scanner> open(boolean auto) {
        if (auto) bridge.openQRAuto(); else bridge.openQRManual();
        return Robolectric.buildActivity(Scanner.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void aScannedCodeReachesThePageOnceAndTheScannerCloses() throws Exception {
        ActivityController<Scanner> manual = open(false);
        Camera camera = startPreview(manual.get());
        // The text holds quotes and a backslash. The page receives it inside a JavaScript string
        // literal, with each quote escaped and the backslash doubled.
        show(camera, frame(camera, "say \"hi\" \\ bye"));
        assertEquals("openQRManualCallBack(\"say \\\"hi\\\" \\\\ bye\");", shadowOf(WebViewActivity.wv).getLastEvaluatedJavascript());
        assertTrue(manual.get().isFinishing());
        assertFalse(manual.get().closedApp);

        // A second frame after the first scan must leave the last evaluated script unchanged. The
        // sleep and the idle give any result posted from another thread time to arrive.
        shadowOf(camera).invokePreviewCallback(frame(camera, "second"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("openQRManualCallBack(\"say \\\"hi\\\" \\\\ bye\");", shadowOf(WebViewActivity.wv).getLastEvaluatedJavascript());
        manual.pause().stop().destroy();

        camera = startPreview(open(true).get());
        show(camera, frame(camera, "word"));
        assertEquals("openQRAutoCallBack(\"word\");", shadowOf(WebViewActivity.wv).getLastEvaluatedJavascript());
    }

    @Test
    public void theBackButtonShowsInManualModeOnlyAndReturns() {
        // In auto mode the back button is hidden but keeps its place in the layout, being
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, open(true).get().findViewById(R.id.qrBackButton).getVisibility());

        Scanner manual = open(false).get();
        View back = manual.findViewById(R.id.qrBackButton);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking it finishes only the scanner; closedApp stays false because finishAffinity was
        // not called.
        back.performClick();
        assertTrue(manual.isFinishing());
        assertFalse(manual.closedApp);
    }

    @Test
    public void theBackKeyClosesTheAppInAutoModeAndReturnsInManualMode() {
        Scanner manual = open(false).get();
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(manual.isFinishing());
        assertFalse(manual.closedApp);

        // In auto mode the back key goes through finishAffinity and closes the whole app rather
        // than returning to the page.
        Scanner auto = open(true).get();
        auto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(auto.closedApp);
    }

    /** Plays the display: hands the scanner's preview a surface, then returns the camera it opened. */
    private static Camera startPreview(Scanner scanner) throws Exception {
        BarcodeView view = scanner.scanner.getBarcodeView();
        TextureView preview = (TextureView) view.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Robolectric never creates the texture view's surface, so the test sets one and calls the
        // listener itself. That is what lets the barcode view open the camera.
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        // getCameraManager is not public, so reflection reaches it to get the camera that the
        // view's camera instance opened.
        Method cameraManager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        cameraManager.setAccessible(true);
        return ((CameraManager) cameraManager.invoke(view.getCameraInstance())).getCamera();
    }

    /** A preview frame (NV21) of the camera's size with the QR code of the text in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the shorter preview side; a 640x480 preview gives 240.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // so the frame needs width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // The index is the luma offset of row (height-side)/2+y and column
                // (width-side)/2+x, which centres the code. With 640x480 and a side of 240, the
                // top-left module sits at row 120, column 200, index 120*640+200 = 77000.
                if (code.get(x, y)) frame[(size.height - side) / 2 * size.width + y * size.width + (size.width - side) / 2 + x] = 0;
            }
        }
        // Chroma bytes after the luma plane get the neutral value 128, so the frame is greyscale,
        // with white background and black modules.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    /** Plays the camera: shows it the frame until the scanner has taken a code, or for 5 s. */
    private static void show(Camera camera, byte[] frame) throws InterruptedException {
        // The loop ends once DoScan turns false, or after 250 rounds of 20 ms sleep, about 5 s.
        for (int i = 0; i < 250 && QRReaderActivity.DoScan; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            // The sleep lets work off the main thread progress, and the idle then runs whatever it
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
