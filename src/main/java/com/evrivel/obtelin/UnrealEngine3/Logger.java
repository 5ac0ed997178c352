/*
 * Writes messages to the Android debug log under the tag "UE3". Two private flags gate general and
 * exception output; both start true, and nothing here changes them.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.util.Log;

class Logger
{
	
	private static boolean bAllowLogging = true;
	private static boolean bAllowExceptionLogging = true;
	
	private static final String TextTag = "UE3";
	
	public static void LogOut( String InLog )
	{
		if( Logger.bAllowLogging )
		{
			Log.d( TextTag, InLog );
		}
	}

	public static void ReportException( String InException, Exception InActualError )
	{
		if( Logger.bAllowExceptionLogging )
		{
			// InActualError must be non-null; a null message from it is printed as the text
			// "null".
			Log.d( TextTag, "EXCEPTION: " + InException + " : " + InActualError.getMessage() );
		}
	}
	
}
