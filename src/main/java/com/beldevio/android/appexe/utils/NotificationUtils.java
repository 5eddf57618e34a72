package com.beldevio.android.appexe.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the notifications this app posts.
 */
public final class NotificationUtils {

	private NotificationUtils() {
	}

	/**
	 * Removes every notification this app has shown from the notification bar.
	 */
	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
