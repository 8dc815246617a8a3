/*
 * Reports whether the Facebook app's package is installed by listing every activity that handles
 * the main launcher intent and scanning their package names.
 */
package com.velmetro.battery.adutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

public class FacebookInstallChecker {
    private static String preferenceFile = "local_native_add_preference_file";
    private static String lastAdLoadRequest = "last_ad_load_request";
    private static String lastGiftAdLoadRequest = "last_gift_ad_load_request";

    private static String lastGiftAdAppWall = "last_gift_ad_app_wall";

    private static String facebookLabel = "FACEBOOK";

    public static boolean isFacebookInstalled(Context context){
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolvedInfos = manager.queryIntentActivities(intent, 0);
        // The list is sorted by display label before the scan, but the match test looks only at
        // the package name.
        Collections.sort(resolvedInfos, new ResolveInfo.DisplayNameComparator(manager));
        final int info_size = resolvedInfos.size();
        for (int i = 0; i < info_size; i++) {
            ResolveInfo app = resolvedInfos.get(i);
            String packageName = app.activityInfo.packageName;
            // Comparing from the literal means a null packageName cannot throw. An app with no
            // launcher activity is not found.
            if("com.facebook.katana".equals(packageName)){
                return true;
            }
        }
        return false;
    }
}
