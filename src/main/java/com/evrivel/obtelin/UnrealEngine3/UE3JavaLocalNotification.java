/*
 * Runs as an Android Service that keeps at most one pending local notification and shows it after
 * a delay. A push::time broadcast supplies the delay in seconds and the text; start then sets a
 * wall-clock alarm that broadcasts push::pushNow, and notificatNow posts the notification and
 * clears the pending state. That state lives in static fields shared by the receiver and both
 * methods, with bEnergyFull true meaning nothing is pending. A system clock change makes the
 * receiver recompute the remaining delay and reset the alarm, and push::cancelAll removes shown
 * notifications and keeps a pending one from being posted.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.wb.wwe.brawler2014.R;

public class UE3JavaLocalNotification extends Service 
{
	private static AlarmManager alarm;

	private NotificationManager mNM;
	private static String message;
	private static int delay;
	private static long pushTime;
	/**
	 * True when nothing is pending; start does nothing while it is set, so the push::time branch
	 * clears it before calling start.
	 */
	private boolean bEnergyFull;
	/**
	 * Cleared by start and set after posting or by cancel-all; notificatNow posts only while it is
	 * false.
	 */
	private static boolean cancelFlag;

	final public static String PUSH_TIME 	 	= "push::time";
	final public static String PUSH_DELAY    	= "push::delay";
	final public static String PUSH_MESSAGE 	= "push::message";
	final public static String PUSH_CANCELALL 	= "push::cancelAll";	
	final public static String PUSH_PUSH_NOW 	= "push::pushNow";
	// A signature permission: only this app (and the system) may send the push broadcasts
	final public static String PUSH_PERMISSION 	= "com.wb.wwe.brawler2014.permission.LOCAL_PUSH";

	private NotificationReceiver notificationReceiver;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.LogOut("notification test create - I'm Created 0_0");

		mNM 		= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		message 	= "";
		delay 		= 0;
		pushTime   	= 0;
		bEnergyFull = true;
		cancelFlag = false;

		//获取AlarmManager系统服务
		alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

		IntentFilter filter = new IntentFilter(UE3JavaLocalNotification.PUSH_TIME);
		filter.addAction(Intent.ACTION_TIME_CHANGED);	
		filter.addAction(UE3JavaLocalNotification.PUSH_CANCELALL);
		filter.addAction(UE3JavaLocalNotification.PUSH_PUSH_NOW);

		notificationReceiver = new UE3JavaLocalNotification.NotificationReceiver();
		// Senders must hold PUSH_PERMISSION, and with no Handler given, onReceive runs on the main
		// thread.
		registerReceiver(notificationReceiver,filter,PUSH_PERMISSION,null); 

	}

	@Override
	public void onDestroy()
	{
		Logger.LogOut("notification test Destroy - X_X");
		unregisterReceiver(notificationReceiver);
		mNM.cancelAll();
	}

	public class NotificationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			String action = intent.getAction(); 
			if(action.equals(UE3JavaLocalNotification.PUSH_TIME))
			{
				//get info from push intent
				Logger.LogOut("notification test - notificaton service receivered the push!");
				// Delay is in seconds and falls back to 100 when the extra is absent.
				delay   	= intent.getIntExtra(UE3JavaLocalNotification.PUSH_DELAY, 100);
				message 	= intent.getStringExtra(UE3JavaLocalNotification.PUSH_MESSAGE);
				pushTime 	= System.currentTimeMillis();
				bEnergyFull = false;
				Logger.LogOut("notification test - message: " + message + "  delay: " + delay);

				//start a notification
				start(delay);
			}

			if(action.equals(UE3JavaLocalNotification.PUSH_CANCELALL))
			{
				//cancel the notification
				Logger.LogOut("notification test - Cancel all notification!");
				cancelFlag = true;
				// The alarm stays set, but with cancelFlag true its push::pushNow broadcast posts
				// nothing.
				mNM.cancelAll();
			}	

			if(action.equals(Intent.ACTION_TIME_CHANGED))
			{	
				Logger.LogOut("notification test - time changed! hasPushed: " + bEnergyFull);

				if(!message.equals("") && delay != 0)
				{
					if(!bEnergyFull)
					{
						// start reuses an equal PendingIntent, so the new alarm replaces the old
						// one instead of adding a second.
						mNM.cancelAll();
						int newDelay;
						//time forward
						if(pushTime < System.currentTimeMillis())
						{						
							// Remaining seconds until the original due time: delay 600 pushed 200
							// s ago gives (600000 - 200000) / 1000 = 400; a result of 0 or less
							// means that time has already passed.
							newDelay = (int)((pushTime + delay*1000 - System.currentTimeMillis())/1000);							
							if(newDelay > 0)
							{
								Logger.LogOut("notification test - time forward but not full");
								start(newDelay);
							}
							else if(newDelay <= 0)
							{
								Logger.LogOut("notification test - time forward and full");
								//energy is full 
								start(0);
							}					
						}

						//time back
						else   
						{
							// The clock was set back, so pushTime lies ahead of now and the wait
							// grows: delay 600 with the clock 100 s before pushTime gives 700.
							newDelay = delay + (int)((pushTime - System.currentTimeMillis())/1000);
							Logger.LogOut("notification test - time back");
							start(newDelay);
						}
					}
				}
			}

			if(action.equals(UE3JavaLocalNotification.PUSH_PUSH_NOW))
			{
				notificatNow();
			}

		}
	}

	private void notificatNow()
	{
		Logger.LogOut("notification test - push Now");
		//新建Intent， 定义程序启动后的操作 单击消息发生的事件
		Intent appIntent = new Intent(this,UE3JavaApp.class);
		appIntent.setAction(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,appIntent,0);		
		//定义一个Notification
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.smallicon).setTicker("Immortals").setWhen(System.currentTimeMillis())
				.setContentTitle("Immortals").setContentText(message).setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;

		//发出通知
		if(mNM == null)
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Clearing the state first makes later clock changes skip rescheduling and makes start a
		// no-op until the next push::time.
		message 	= ""; //clear this notification
		delay 		= 0; //clear this notification
		pushTime   	= 0; //clear this notification
		bEnergyFull = true;
		if(!cancelFlag)
		{
			cancelFlag = true;
			// Always id 0, so a new notification replaces any earlier one still shown.
			mNM.notify(0,notification);
		}

	}

	private void start(int delayT)
	{
		if(!bEnergyFull)
		{
			Logger.LogOut("notification test - start AlarmManager! delay: " + delayT);
			cancelFlag = false;

			Intent intent = new Intent();
			intent.setAction(PUSH_PUSH_NOW);
			// Request code 0 and the same action each time yield an equal PendingIntent, which is
			// what lets alarm.set replace a previous alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent,0);
			if(alarm == null)
			{
				alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			}

			
			try
			{
				// RTC_WAKEUP follows the wall clock, which is why a clock change needs the
				// rescheduling done in onReceive.
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayT*1000,pendingIntent);
			}
			catch(Exception e)
			{
				// If the alarm cannot be set, the pending state is dropped as if it had fired.
				message 	= ""; //clear this notification
				delay 		= 0; //clear this notification
				pushTime   	= 0; //clear this notification
				bEnergyFull = true;
				Log.e("ImmortalsNotification", "AlarmManagerExcetion: " + e.getMessage());
			}
			
		}
	}
}
