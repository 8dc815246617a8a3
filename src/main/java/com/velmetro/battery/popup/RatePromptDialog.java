/*
 * Shows a two-button rating dialog. Only the positive button gets a listener, so every onClick
 * here is the rate choice.
 */
package com.velmetro.battery.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;

/**
 * Asks for a store rating after some cleans. "Rate" marks the app rated, which stops further
 * prompts, and opens the store page; "Later" closes.
 */
public class RatePromptDialog implements DialogInterface.OnClickListener {
    private final Context context;

    public RatePromptDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.screen_rate_title)
                .setMessage(R.string.screen_rate_message)
                .setPositiveButton(R.string.screen_rate, this)
                .setNegativeButton(R.string.screen_later, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The rating is recorded before the store is opened, so it is kept even if neither the
        // store nor a browser can show the page.
        SettingsPrefs.markRated(context);
        UpdateDialog.openStorePage(context);
    }
}
