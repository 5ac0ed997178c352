package com.obtelin.wbnet;

import android.util.Log;

public class WBNetUtils 
{
	// Set this to false to disable all WBNet log messages.
	private static boolean loggingEnabled = true;

	private static final String TextTag = "WBNet";

	public static void setLoggingEnabled(boolean truefalse)
	{
		loggingEnabled = truefalse;
	}
	
	public static void log(String InLog)
	{
	     if(loggingEnabled )
	     {
		    // Written at debug level under the tag "WBNet".
		    Log.d(TextTag, InLog);
	     }
	}
}
