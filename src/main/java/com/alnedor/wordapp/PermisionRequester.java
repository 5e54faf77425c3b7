/*
 * Base activity that asks for internet and camera permissions and sends the outcome to subclass
 * hooks. A subclass calls checkForPermission with a request code. When permissions are missing,
 * the system's answer arrives in onRequestPermissionsResult with that same code, which then calls
 * afterGranted, or calls onDeny after a warning dialog.
 */
package com.alnedor.wordapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public abstract class PermisionRequester extends AppCompatActivity {
    /**
     * Request codes passed through the permission flow; subclasses compare them to tell auto scan
     * mode from manual scan mode.
     */
    protected final static int AUTO = 1;
    protected final static int MANUAL =2;

    public abstract Context getContext();
    public abstract void afterGranted(int requestCode);
    public abstract void onDeny(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so it counts as a denial and no
        // dialog is shown.
        if (grantResults.length <= 0) {
            onDeny(requestCode);
        } else {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            BasicNotificationDialog dialog = new BasicNotificationDialog(getContext());
                            dialog.setOKHandler(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDeny(requestCode);
                                }
                            });

                            dialog.show(
                                    "Permissions Error",
                                    "In order to use this feature, you must permit use of camera."
                            );
                        }
                    });
                    // One denial is enough: the remaining results are skipped, afterGranted isn't
                    // called, and onDeny waits until the user taps OK.
                    return;
                }
            }
            afterGranted(requestCode);
        }
    }

    protected boolean checkForPermission(int requestCode) {
        // Returns true only when both permissions are already granted; otherwise it starts an
        // asynchronous request and returns false.
        if(hasPermission(Manifest.permission.INTERNET) && hasPermission(Manifest.permission.CAMERA)) return true;

        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA
                }, requestCode);
        return false;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
