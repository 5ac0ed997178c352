/*
 * Drives the app's notification paths through Host scripts and checks the Transcript. A push::time
 * broadcast arms an alarm, and firing that alarm posts the notification in SHOWN; push::cancelAll
 * and a clock change act on that same alarm. A GCM receive posts the notification at once. A
 * remote push is checked as the request line that the Host's server records.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

import standin.Scripted;

/** Local notifications, GCM push and remote push (jobs 19 to 21). */
public class NotificationTest extends Scripted {
	/**
	 * Matches the notification line Host.report writes: title, text, small icon resource name,
	 * then the class the content intent opens.
	 */
	static final String SHOWN = "notification: Immortals | Energy is full | icon smallicon | opens com.evrivel.obtelin.UnrealEngine3.UE3JavaApp";

	private long alarmIn() {
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// Milliseconds until the earliest scheduled alarm, read from Robolectric's AlarmManager
		// shadow; the callers divide by 1000 and allow two seconds either way.
		return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
	}

	@Test
	public void aScheduledLocalNotificationShowsAfterItsAlarm() throws Exception {
		// delay=60 is all digits, so the Host puts it in the intent as an int extra.
		run("start", "broadcast push::time push::delay=60 \"push::message=Energy is full\"");
		assertEquals(60, alarmIn() / 1000.0, 2);
		assertTrue(lines("notification: ").isEmpty());
		run("alarms");
		has(SHOWN);
	}

	@Test
	public void cancelAllStopsIt() throws Exception {
		run("start", "broadcast push::time push::delay=60 \"push::message=Energy is full\"", "broadcast push::cancelAll", "alarms");
		assertTrue(lines("notification: ").isEmpty());
	}

	@Test
	public void aClockChangeRearmsItWithTheTimeLeft() throws Exception {
		run("start", "broadcast push::time push::delay=600 \"push::message=Energy is full\"", "broadcast android.intent.action.TIME_SET");
		has("log: UE3: notification test - time changed! hasPushed: false");
		// No time passes before TIME_SET, so the re-armed alarm still has the full 600 seconds
		// left.
		assertEquals(600, alarmIn() / 1000.0, 2);
		run("alarms");
		has(SHOWN);
	}

	@Test
	public void aGcmPushBecomesANotification() throws Exception {
		run("start", "broadcast com.google.android.c2dm.intent.RECEIVE \"text=Energy is full\"");
		has(SHOWN);
	}

	@Test
	public void aRemotePushReachesThePushService() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone five and a half hours off UTC makes a scheduled_time written in local time miss
		// the five-second tolerance below; finally puts the old zone back so later tests keep it.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			run("start", "call UE3JavaPushMessage.doInBackground \"Energy is full\" 2419200 apid-1");
			// The quotes and backslash in this alert have to reach the server unchanged, as the
			// last assertion checks.
			new UE3JavaPushMessage("Say \"hi\"\\now", 60, "apid-2").doInBackground();
		} finally {
			TimeZone.setDefault(zone);
		}
		String push = lines("server <- push alert=Energy is full apids=[\"apid-1\"] scheduled_time=").get(0);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long ahead = utc.parse(push.substring(push.lastIndexOf('=') + 1)).getTime() - System.currentTimeMillis();
		assertEquals("four weeks ahead, in UTC", 2419200, ahead / 1000.0, 5);
		assertTrue(lines("server <- push alert=Say \"hi\"\\now apids=[\"apid-2\"]").size() == 1);
	}
}
