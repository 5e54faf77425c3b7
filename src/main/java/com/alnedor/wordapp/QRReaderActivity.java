/*
 * Full-screen scanner activity that decodes QR codes continuously, hands the first result to the
 * web view activity, then returns to it. The mode and a one-shot scan flag are static and shared
 * with the code that delivers results. onCreate reads the mode from the startScanModeAuto extra
 * and rearms the flag. Auto mode hides the back button and makes the back key close the whole
 * task.
 */
package com.alnedor.wordapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class QRReaderActivity extends PermisionRequester {
    /**
     * Static so the decode callback and later instances see the mode; when the intent has no
     * extras, the previous value remains.
     */
    public static boolean isAutoMode;
    /**
     * Limits each scan session to one result: the first decode clears it, so repeated frames of
     * the same code are ignored until onCreate resets it.
     */
    public static boolean DoScan = true;
    CompoundBarcodeView scanner;
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate; large screens keep free rotation.
        if (!WebViewActivity.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Disable the default and enable the custom
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Apply the custom view
        actionBar.setCustomView(R.layout.scanner_action_bar);
        ((Toolbar)actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0,0);
        setContentView(R.layout.activity_main);

        scanner = findViewById(R.id.qrdecoderview);

        backButton = findViewById(R.id.qrBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToWebViewWithNoLoad();
            }
        });
        scanner.setStatusText("");
        scanner.resume();
        scanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult barcodeResult) {
                // decodeContinuous keeps delivering frames until the activity leaves, so this
                // check stops a second delivery.
                if(!DoScan) return;
                QRReaderActivity.DoScan = false;

                if (QRReaderActivity.isAutoMode) {
                    WebViewActivity.openQRAutoCallBack(barcodeResult.getText());
                } else {
                    WebViewActivity.openQRManualCallBack(barcodeResult.getText());
                }

                backToWebViewWithNoLoad();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> list) {
            }
        });

        if (getIntent().getExtras() != null) {
            isAutoMode = getIntent().getExtras().getBoolean("startScanModeAuto");
            DoScan = true;
            if (isAutoMode) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void backToWebViewWithNoLoad() {
        onBackPressed();
    }

    private void gotoWebViewWithExtra(String extraName, String extraValue) {
        Intent intent = new Intent(QRReaderActivity.this, WebViewActivity.class);
        intent.putExtra(extraName, extraValue);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the hidden back button in auto mode, where back exits the app; in manual mode it
        // returns to the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAutoMode) {
                closeApp();
            } else {
                backToWebViewWithNoLoad();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.resume();
        // Permissions are rechecked on every resume; if any are missing, the request runs and
        // afterGranted resumes the scanner once they are granted.
        checkForPermission(isAutoMode ? AUTO : MANUAL);
    }

    @Override
    public void onPause() {
        scanner.pause();
        super.onPause();
    }

    private void closeApp() {
        finishAffinity();
    }

    @Override
    public void afterGranted(int requestCode) {
        scanner.resume();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDeny(int requestCode) {

    }
}
