/*
 * App widget provider that adds no behavior to the base AppWidgetProvider class.
 */
package com.velmetro.battery.view;

import android.appwidget.AppWidgetProvider;

public class AboutUsWidget extends AppWidgetProvider {
}
