package com.velmetro.battery;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.velmetro.battery.popup.UpdateDialog;
import com.velmetro.battery.util.ui.ToastUtil;
import com.velmetro.battery.util.ui.UpdateChecker;

import java.io.IOException;

/**
 * Update check started from settings: a progress dialog is shown while checking, then either an
 * update dialog, an up-to-date toast or a failed-check toast.
 */
class SettingVersionCheckTask extends AsyncTask<Void, Void, Boolean> {
    final SettingActivity activity;

    SettingVersionCheckTask(SettingActivity activity) {
        this.activity = activity;
    }

    protected Boolean doInBackground(Void... params) {
        return checkUpdate(params);
    }

    /**
     * Returns true only when the remote version code is strictly greater than the installed one. A
     * network or package lookup failure, or a reply with no version code, returns null, which is
     * then reported as a failed check.
     */
    protected Boolean checkUpdate(Void[] params) {
        Boolean need = null;
        int versionNumber = 0;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            versionNumber = pInfo.versionCode;
            String versionJson = UpdateChecker.fetchVersionJson("release_mode");
            int officialVersionNumber = UpdateChecker.parseVersionCode(versionJson);
            if (officialVersionNumber > versionNumber) {
                need = true;
            } else if (officialVersionNumber != 0) {
                need = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("versionNumber", versionNumber + "");
        return need;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Kept on the activity so the post-execute step can dismiss it; a touch outside does not
        // close it.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();
    }

    protected void onPostExecute(Boolean result) {
        checkResultIsNeedUpdate(result);
    }

    protected void checkResultIsNeedUpdate(Boolean result) {
        // Dismiss before the isStarted check so the progress dialog is closed even when no result
        // is shown.
        if (activity.progressDialog != null) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }

        if (activity.isStarted) {
            if (result == null) {
                ToastUtil.showToast(activity, "Update check failed");
            } else if (result) {
                new UpdateDialog(activity).show();
            } else {
                ToastUtil.showToast(activity, "Version is up to date");
            }
        }
        super.onPostExecute(result);
    }
}
