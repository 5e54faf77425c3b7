/*
 * Shows a splash layout for three seconds, then starts the web view activity and finishes itself
 * so that back won't return here.
 */
package com.alnedor.wordapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class SplashActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("WELCOME", "SDK: " + Build.VERSION.SDK_INT);
        // Orientation is locked before super.onCreate, based on a resource flag.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMainActivity();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post, so the delayed start can't fire after the
        // splash is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showMainActivity() {
        Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
        startActivity(intent);
        finish();
    }
}
