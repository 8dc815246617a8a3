/*
 * Shows the update dialog and holds the store-opening routine that RatePromptDialog also calls.
 * The positive button goes to openStorePage, and the negative one only dismisses the dialog.
 */
package com.velmetro.battery.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cm.du.go.battery.doctor.R;

/**
 * Tells that a newer version exists. "Update" opens this app's store page; "Later" closes.
 */
public class UpdateDialog implements DialogInterface.OnClickListener {
    private final Context context;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.screen_update_title)
                .setMessage(R.string.screen_update_message)
                .setPositiveButton(R.string.screen_update, this)
                .setNegativeButton(R.string.screen_later, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, because only the positive button is given this listener.
        openStorePage(context);
    }

    /**
     * Opens the store page of this package (market://), or its web page when no store app takes
     * it.
     */
    static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // A context that is not an Activity needs a new task to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags included, is reused with a web link, so a browser can take it
            // when no app handles market: links.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException noBrowser) {
                // If neither link can be opened, the click shows nothing and the exception is only
                // logged.
                noBrowser.printStackTrace();
            }
        }
    }
}
