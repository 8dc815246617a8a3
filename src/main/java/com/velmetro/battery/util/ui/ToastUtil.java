/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the current
 * toast instead of queueing another. The Context from the first call stays bound to that Toast.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {

			toast.setText(message);

		}
		toast.show();
	}

	public static void showToast(Context context, int resId) {

		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {

			toast.setText(resId);

		}
		toast.show();
	}

}
