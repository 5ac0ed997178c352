/* Stand-in for Swrve's GCM push service (not served by any registry). */
package com.swrve.sdk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows each push as a notification: the icon and label it was given, the push's "text" extra as
 * the message, opening the given activity.
 */
public class SwrveGcmIntentService extends Service {
	private final Class<?> activityClass;
	private final int iconId;
	private final String label;

	public SwrveGcmIntentService(Class<?> activityClass, int iconId, String label) {
		this.activityClass = activityClass;
		this.iconId = iconId;
		this.label = label;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String text = intent == null ? null : intent.getStringExtra("text");
		if (text != null) {
			Intent open = new Intent(this, activityClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification notification = new Notification.Builder(this).setSmallIcon(iconId).setContentTitle(label)
					.setContentText(text).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, startId, open, PendingIntent.FLAG_IMMUTABLE)).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(startId, notification);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
