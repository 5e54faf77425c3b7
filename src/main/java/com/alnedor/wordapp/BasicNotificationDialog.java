/*
 * Wraps an AlertDialog.Builder to show a titled message with an OK button, an optional second
 * button, and a handler that runs after OK is tapped. The builder lives as long as this object, so
 * a button added by setOtherButton stays in place for every later show call.
 */
package com.alnedor.wordapp;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class BasicNotificationDialog {
    private static final String TAG = "  !!!  " + WebViewActivity.class.getSimpleName();

    private AlertDialog.Builder builder;

    public BasicNotificationDialog(Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    public void show(String title, String message){
        this.builder.setTitle(title);
        this.builder.setMessage(message);
        this.builder.setCancelable(true);

        this.builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The handler field is read when OK is tapped, so a handler set after show still
                // runs; with no handler, OK only closes the dialog.
                if(BasicNotificationDialog.this._okHandler != null) BasicNotificationDialog.this._okHandler.onClick(dialog, id);
            }
        });

        AlertDialog alert = this.builder.create();
        // This overrides the builder's cancelable flag, so back presses and outside taps don't
        // dismiss the dialog; only a button does.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        alert.show();
    }

    private DialogInterface.OnClickListener _okHandler;
    public void setOKHandler(DialogInterface.OnClickListener handler) {
        this._okHandler = handler;
    }

    public void setOtherButton(String title, DialogInterface.OnClickListener handler) {
        this.builder.setNegativeButton(title, handler);
    }
}
