/*
 * Posts two high-priority, auto-cancelling notifications with custom layouts. One opens
 * CleanRunningAppActivity and the other opens CheckBatteryActivity. The Context and
 * NotificationManager from the first getInstance call are kept in static fields and used by both
 * show methods. getInstance must therefore run before either show method, and again after reset.
 */
package com.velmetro.battery.util.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.CheckBatteryActivity;
import com.velmetro.battery.CleanRunningAppActivity;

public class NotificationHelper {
    private static NotificationHelper instance = null;
    private static NotificationManager nm = null;
    private static Context context = null;
    private Resources resources;
    private RemoteViews remoteViews;


    private NotificationHelper() {


    }

    /**
     * ctx is stored only when the instance is first created. Later calls return the same object
     * and ignore their argument until reset.
     */
    public synchronized static NotificationHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new NotificationHelper();
            context = ctx;
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return instance;
    }

    /**
     * Clears the static state so the next getInstance binds a new Context. Calling a show method
     * on an instance obtained before reset throws, because context and nm are now null.
     */
    public static void reset() {
        instance = null;
        context = null;
        nm = null;
    }


    public void showCleanNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        resources = context.getResources();

        remoteViews = null;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_clean_battery);


        // 创建一个Intent  
        Intent notificationItent = new Intent(context, CleanRunningAppActivity.class);
        // 设置PendingIntent  
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationItent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 17 on (above JELLY_BEAN), the PendingIntent is rebuilt through
        // TaskStackBuilder, so Back from the opened activity walks its manifest-declared parents.
        // Request code 1 with FLAG_UPDATE_CURRENT updates the extras of a matching earlier
        // PendingIntent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(CleanRunningAppActivity.class);
            stackBuilder.addNextIntent(notificationItent);
            pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Lollipop and later use a dedicated notification icon. Earlier versions fall back to the
        // launcher icon.
        Notification n = builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.battery_notification_icon : R.mipmap.ic_launcher)

                .setContent(remoteViews).setContentIntent(pendingIntent)

                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)

                .setOngoing(false).setAutoCancel(true).build();

        // The id is fixed, so each new clean notification replaces the previous one. The activate
        // notification uses a different id and can appear alongside it.
        nm.notify(100010011, n);


    }


    public void showActivateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        resources = context.getResources();

        remoteViews = null;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_activate_battery);


        // 创建一个Intent  
        Intent notificationItent = new Intent(context, CheckBatteryActivity.class);
        // 设置PendingIntent  
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationItent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The back stack is built from CleanRunningAppActivity's declared parents, with the
        // CheckBatteryActivity intent placed on top.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(CleanRunningAppActivity.class);
            stackBuilder.addNextIntent(notificationItent);
            pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification n = builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.battery_notification_icon : R.mipmap.ic_launcher)

                .setContent(remoteViews)

                .setContentIntent(pendingIntent)

                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)

                .setOngoing(false).setAutoCancel(true)

                .build();

        // This second fixed id keeps the notification apart from the clean one, while repeated
        // calls here replace one another.
        nm.notify(100010012, n);
    }

}
