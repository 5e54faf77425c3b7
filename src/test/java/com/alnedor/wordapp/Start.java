package com.alnedor.wordapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: plays the host's part. Launches the manifest's launcher activity, lets the splash's
 * 3 s pass, starts the activity that the splash asked for, and prints what showed.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = show(launch);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show(shadowOf(splash).getNextStartedActivity());
        System.out.println("Splash finished: " + splash.isFinishing());
        System.out.println("Web view loaded: " + shadowOf(WebViewActivity.wv).getLastLoadedUrl());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Showed " + screen.getSimpleName());
        return activity;
    }
}
