/*
 * Fetches the release-mode version code in the background and compares it with the installed
 * version code. Back on the main thread, it shows an update dialog when the remote code is higher
 * and the activity is marked started.
 */
package com.velmetro.battery;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.velmetro.battery.popup.UpdateDialog;
import com.velmetro.battery.util.ui.UpdateChecker;

import java.io.IOException;

class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity activity;

    VersionCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    protected Boolean doInBackground(Void... params) {
        // need stays false on an IOException or a missing package, so a failed check looks the
        // same as being up to date.
        boolean need = false;
        int versionNumber = 0;
        int officialVersionNumber = 0;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            versionNumber = pInfo.versionCode;
            String versionJson = UpdateChecker.fetchVersionJson("release_mode");
            officialVersionNumber = UpdateChecker.parseVersionCode(versionJson);
            // Example: installed 12 and remote 13 gives true; a remote code of 12 or lower gives
            // false.
            if (officialVersionNumber > versionNumber) {
                need = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("versionNumber", versionNumber + "");
        Log.e("officialVersion", officialVersionNumber + "");
        return need;
    }

    protected void onPostExecute(Boolean result) {
        showUpdateDialog(result);
    }

    protected void showUpdateDialog(Boolean result) {
        // result is never null here because doInBackground returns a boxed primitive boolean.
        if (result) {
            if (activity.isStarted) {
                new UpdateDialog(activity).show();
            }
        }

        super.onPostExecute(result);
    }
}
