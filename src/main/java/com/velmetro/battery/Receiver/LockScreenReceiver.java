/*
 * Reacts to screen and power broadcasts by showing a lock screen activity. Each broadcast rereads
 * the setting, refreshes the charge-lock state and registers a call-state listener. Screen on or
 * off, when both the setting and the charge-lock check allow it, posts a message handled 400 ms
 * later that opens the lock screen unless a call is in progress. Power disconnected unregisters
 * this receiver and stops call listening.
 */
package com.velmetro.battery.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.velmetro.battery.LockScreenActivity;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ChargeFolderManager;

public class LockScreenReceiver extends BroadcastReceiver {

    private boolean showLockScreen;
    Context context;
    boolean inCall;
    private PhoneStateListener mPhoneListener;
    /**
     * The handler is bound to the looper of the thread that constructs the receiver, and its
     * callback reads inCall and context from this instance.
     */
    private Handler handler = new Handler(new LockScreenHandlerCallback(this));

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LockScreenReceiver", "onReceive");
        // inCall is reset on every broadcast and is set again only by the call-state listener's
        // callbacks.
        inCall = false;
        this.context = context;
        showLockScreen = SettingsPrefs.getSettingBoolean(context, "showLockScreen");
        boolean needChargeLock = updateChargeLockState();
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // One listener per receiver: listening again with it replaces its registration.
        if (mPhoneListener == null)
            mPhoneListener = new CallStateListener(this);
        // 注册电话状态侦听器
        mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction()
                .equals(Intent.ACTION_SCREEN_ON)) {
            if (showLockScreen && needChargeLock) {
                Log.e("phone_state_listen", "after phone call listerner");
                // The 400 ms delay gives the call-state listener time to report before the handler
                // checks inCall.
                handler.sendEmptyMessageDelayed(1, 400);
            }
        } else {
            if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // unregisterReceiver throws unless this instance was registered on that context;
                // afterwards LISTEN_NONE switches the call listener off.
                context.unregisterReceiver(this);
                mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    final void startLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        // NEW_TASK is required because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //  update the status of Charge Lock,return is need Charge Lock;
    private boolean updateChargeLockState() {
        // On the first run the first-run flag is cleared and the current check result is stored.
        // On later runs the stored value is rewritten only when the result changes. Example:
        // stored true, check now false, not first run: it stores false and logs IsOtherAppExist
        // with true.
        boolean sharedIsNeedChargeLock = SettingsPrefs.getSettingBoolean(context, "isNeedChargeLock");
        boolean sharedIsFirstUploadChargeLock = SettingsPrefs.getSettingBoolean(context,
                "isFirstUploadChargeLock");
        boolean isNeedChargeLock = ChargeFolderManager.getInstance().ensureChargeFolder(context);
        Log.i("ttt", "sharedIsNeedChargeLock2=" + sharedIsNeedChargeLock);
        Log.i("ttt", "sharedIsFirstUploadChargeLock2=" + sharedIsFirstUploadChargeLock);
        Log.i("ttt", "isNeedChargeLock2=" + isNeedChargeLock);
        if (sharedIsFirstUploadChargeLock) {
            SettingsPrefs.putSettingBoolean(context, "isFirstUploadChargeLock", false);
            SettingsPrefs.putSettingBoolean(context, "isNeedChargeLock", isNeedChargeLock);

            if (!isNeedChargeLock) {
                FlurryAgent.logEvent("IsOtherAppExist", true);
            }
        }
        if (!sharedIsFirstUploadChargeLock && sharedIsNeedChargeLock != isNeedChargeLock) {
            SettingsPrefs.putSettingBoolean(context, "isNeedChargeLock", isNeedChargeLock);
            FlurryAgent.logEvent("IsOtherAppExist", !isNeedChargeLock);
        }
        return isNeedChargeLock;
    }
}
