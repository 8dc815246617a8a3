/*
 * Starts the core battery service for three system broadcasts and tags the start intent with an
 * extra naming the cause: power connected adds power_state, boot completed adds after_boot_finish,
 * and user present adds none. On user present it also reads this receiver's own enabled setting
 * from the package manager and, if it is not the manifest default, resets it to default.
 */
package com.velmetro.battery.Receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velmetro.battery.BatteryCoreService;

public class HelperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            Intent serviceIntent = new Intent(context, BatteryCoreService.class);
            serviceIntent.putExtra("power_state", true);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Intent serviceIntent = new Intent(context, BatteryCoreService.class);
            context.startService(serviceIntent);
            // Any exception from the package manager calls is swallowed, so a failure here cannot
            // undo the service start made just above.
            try {
                if (!isComponentDefault(context, "com.velmetro.battery.Receiver" +
                        ".HelperReceiver")) {
                    setComponentDefault(context, "com.velmetro.battery.Receiver.HelperReceiver");
                    Log.d(" User Presents", "reset default");
                } else {
                    Log.d(" User Presents", "don't reset default");
                }
            } catch (Exception e) {
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceIntent = new Intent(context, BatteryCoreService.class);
            serviceIntent.putExtra("after_boot_finish", true);
            context.startService(serviceIntent);
        }
    }

    private void setComponentDefault(Context context, String component) {
        PackageManager pkm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(),
                component);
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pkm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    private boolean isComponentDefault(Context context, String component) {
        PackageManager pkm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(),
                component);

        // Only the DEFAULT state counts; an explicitly enabled or disabled state returns false,
        // which makes the caller reset it.
        if (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == pkm.getComponentEnabledSetting(
                componentName))
            return true;

        return false;
    }
}
