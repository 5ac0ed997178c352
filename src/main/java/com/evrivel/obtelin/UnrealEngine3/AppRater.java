/*
 * Decides when to ask the player to rate the app and shows that prompt. SignificantEvent runs
 * CanDisplayPopup, which reads the activity's private preferences. It allows the popup only when
 * the stored suspended version differs from the current versionName, at least a week has passed
 * since the stored ask time, and some network reports CONNECTED. DisplayPopup posts the dialog to
 * the handler and records the ask time; the positive and negative buttons store the current
 * version, which stops prompts until the version changes. SetTexts should be called before
 * SignificantEvent so the dialog has its texts.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;

import java.util.Date;

public class AppRater {
	/**
	 * Preference key holding the versionName for which prompts are stopped.
	 */
	private static String AppRaterSuspendedVersion = "AppRaterSuspendedVersion";
	/**
	 * Preference key holding the epoch milliseconds of the last time the popup was shown.
	 */
	private static String AppRaterRemindAskTime = "AppRaterRemindAskTime";
	private UE3JavaApp act;
	private Handler handler;
	public AppRater(UE3JavaApp  activity, Handler handler, String storeurl)
	{
		this.act = activity;
		this.handler = handler;
		// Opened through an ACTION_VIEW intent when the positive button is pressed.
		storeURL = storeurl;
	}
	
	private String title;
	private String message; //the message to be displayed to the player.
	private String positiveButton;
	private String negativeButton;
	private String neutralButton;
	private String storeURL;
	
	public void SetTexts(String title, String message, String positiveButton, String neutralButton, String negativeButton)
	{
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.negativeButton = negativeButton;
	}
	//we check if we can display popup, and if so - display the popup.
	public void SignificantEvent()
	{
		if (CanDisplayPopup())
		{
			DisplayPopup();
		}
	}
	
	public void GoToOurApp()
	{
		Uri uri = Uri.parse(storeURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed because the intent may be started outside the normal activity task flow.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	/**
	 * Minimum gap between two prompts: one week.
	 */
	private static long TimeBeforeAskingAgainInMiliseconds = DateUtils.WEEK_IN_MILLIS; //check every 7 days.
	private boolean CanDisplayPopup() {
		
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		// firstly, when was the last time we were asked
		Date timeFromWhichAppCanAskAgain = new Date(sharedPref.getLong(AppRaterRemindAskTime, 0) + TimeBeforeAskingAgainInMiliseconds);
		Date currentTime = new Date();
		// With no ask time stored the default 0 plus a week gives a date in early 1970, so the
		// time check passes on first use. If the version lookup fails it returns "", which equals
		// the empty default, so the popup stays blocked.
		return 	!sharedPref.getString(AppRaterSuspendedVersion, "").equals(GetAppVersion(act)) // popups stay suspended only for the suspended version
		&&
		currentTime.before(timeFromWhichAppCanAskAgain) == false
		//and that should be when network connection is available - no network connection, no cross-app.
		&& isNetworkAvailable(act);
	}
	
	private String GetAppVersion(Context context)
	{
		// Stays empty if the package lookup throws, since the exception is swallowed.
		String retval = "";
		try {
			retval = context.getPackageManager().getPackageInfo(
			    context.getPackageName(), 0).versionName;
		} catch (Exception e) 
		{}
		
		return retval;
	}
	
	private void DisplayPopup()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Date currentTime = new Date();
				SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				// The time is stored before the dialog appears, so "remind me later" or a
				// dismissal still waits a full week.
				editor.putLong(AppRaterRemindAskTime, currentTime.getTime());
				editor.commit();
								
				// show the popup
				new AlertDialog.Builder(act)
				.setTitle(title)
				.setMessage(message)
			    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	// we show popups only per version
			        	GoToOurApp();
			        	//we suspend showing popups
			    		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
			        	SharedPreferences.Editor editor = sharedPref.edit();		        	
		        		// Stores the same suspension as the negative button, so rating also ends
		        		// prompts for this version.
		        		editor.putString(AppRaterSuspendedVersion, GetAppVersion(act));
		        		editor.commit();
			        }
			     })
			    .setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	// Do nothing - "Remind me later"
			        		
			        }
			     })
			    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	// we suspend showing popups for this version
				        	SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
				        	SharedPreferences.Editor editor = sharedPref.edit();		        	
			        		editor.putString(AppRaterSuspendedVersion, GetAppVersion(act));
			        		editor.commit();
				     }
			     }).setCancelable(false).create().show();
			}
			
		});
		
	}
	private boolean isNetworkAvailable(Context context) {
        NetworkInfo[] info = null;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Any network in CONNECTED state is enough; if the service is missing the method
            // returns false.
            info = cm.getAllNetworkInfo();
        }

        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
