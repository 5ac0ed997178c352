/*
 * Calls the Flurry analytics agent entirely through reflection. Init loads the agent class by name
 * and caches one static Method handle per call; every other public method then invokes its cached
 * handle with a null receiver, because the targets are static. SetApplicationContext must run
 * before StartSession and EndSession, since both pass the stored Activity as the Context. Every
 * call swallows its own exceptions, and all methods share one flag, so only the first failure
 * anywhere is logged. LogEventEngineData gathers nine device and app values and sends them through
 * LogStringEventParamArray.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class Flurry
{
	/**
	 * Becomes true only when every lookup in Init succeeds; a failure partway leaves it false,
	 * although the handles found before the failure stay assigned.
	 */
	static boolean FlurryInitialized = false;
	/**
	 * Shared by every method: once any method has logged an exception, later exceptions from any
	 * method are dropped without output.
	 */
	static boolean ExceptionMessageThrown = false;
	
	/**
	 * Stays null until SetApplicationContext runs; StartSession and EndSession pass it to the
	 * agent.
	 */
	static Activity ApplicationContext = null;

	/**
	 * Assigned only if Class.forName finds the agent class at runtime.
	 */
	static Class<?> FlurryAgentClass;

	/**
	 * Each handle stays null until Init assigns it; invoking a null handle throws
	 * NullPointerException, which the calling wrapper catches like any other failure.
	 */
	static Method Method_SetVersionName;
	static Method Method_GetAgentVersion;
	static Method Method_SetReportLocation;
	static Method Method_SetLogEnabled;
	static Method Method_SetLogLevel;
	static Method Method_SetContinueSessionMillis;
	static Method Method_SetLogEvents;
	static Method Method_SetUseHttps;
	static Method Method_SetCaptureUncaughtExceptions;
	static Method Method_OnStartSession;
	static Method Method_OnEndSession;
	static Method Method_LogEvent;
	static Method Method_EndTimedEvent;
	static Method Method_LogEventParamArray;
	static Method Method_OnError;
	static Method Method_SetAge;
	static Method Method_SetGender;
	static Method Method_SetUserID;
	static Method Method_SetLocationCriteria;

	public static boolean IsFlurryInitialized()
	{
		return FlurryInitialized;
	}

	public static void SetApplicationContext( Activity ApplicationActivity )
	{
		Flurry.ApplicationContext = ApplicationActivity;
	}

	@SuppressWarnings( "static-access" )
	public static void Init()
	{
		try
		{
			// If the agent class is not on the classpath, Class.forName throws
			// ClassNotFoundException, every lookup below is skipped and FlurryInitialized stays
			// false.
			Flurry.FlurryAgentClass = Class.forName( "com.flurry.android.FlurryAgent" );
		
			// getDeclaredMethod matches exact parameter types, so primitive classes such as
			// boolean.class must match the agent's signatures; a boxed type would fail the lookup.
			Flurry.Method_SetVersionName = Flurry.FlurryAgentClass.getDeclaredMethod( "setVersionName", String.class );
			Flurry.Method_GetAgentVersion = Flurry.FlurryAgentClass.getDeclaredMethod( "getAgentVersion" );
			Flurry.Method_SetReportLocation = Flurry.FlurryAgentClass.getDeclaredMethod( "setReportLocation", boolean.class );
			Flurry.Method_SetLogEnabled = Flurry.FlurryAgentClass.getDeclaredMethod( "setLogEnabled", boolean.class );
			Flurry.Method_SetLogLevel = Flurry.FlurryAgentClass.getDeclaredMethod( "setLogLevel", int.class );
			Flurry.Method_SetContinueSessionMillis = Flurry.FlurryAgentClass.getDeclaredMethod( "setContinueSessionMillis", long.class );
			Flurry.Method_SetLogEvents = Flurry.FlurryAgentClass.getDeclaredMethod( "setLogEvents", boolean.class );
			Flurry.Method_SetUseHttps = Flurry.FlurryAgentClass.getDeclaredMethod( "setUseHttps", boolean.class );
			Flurry.Method_SetCaptureUncaughtExceptions = Flurry.FlurryAgentClass.getDeclaredMethod( "setCaptureUncaughtExceptions", boolean.class );
			Flurry.Method_OnStartSession = Flurry.FlurryAgentClass.getDeclaredMethod( "onStartSession", Context.class, String.class );
			Flurry.Method_OnEndSession = Flurry.FlurryAgentClass.getDeclaredMethod( "onEndSession", Context.class );
			Flurry.Method_LogEvent = Flurry.FlurryAgentClass.getDeclaredMethod( "logEvent", String.class, boolean.class );
			Flurry.Method_EndTimedEvent = Flurry.FlurryAgentClass.getDeclaredMethod( "endTimedEvent", String.class );
			// Same name as the lookup two lines up; the extra Map parameter picks the overload
			// that takes event parameters.
			Flurry.Method_LogEventParamArray = Flurry.FlurryAgentClass.getDeclaredMethod( "logEvent", String.class, Map.class, boolean.class );
			Flurry.Method_OnError = Flurry.FlurryAgentClass.getDeclaredMethod( "onError", String.class, String.class, String.class );
			Flurry.Method_SetAge = Flurry.FlurryAgentClass.getDeclaredMethod( "setAge", int.class );
			Flurry.Method_SetGender = Flurry.FlurryAgentClass.getDeclaredMethod( "setGender", byte.class );
			Flurry.Method_SetUserID = Flurry.FlurryAgentClass.getDeclaredMethod( "setUserId", String.class );

			// Reached only after all nineteen lookups succeed.
			FlurryInitialized = true;
		}
		catch( Exception x )
		{
			// Logs only the first failure process-wide and then sets the shared flag so later
			// failures stay quiet.
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry Init" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetVersionName( String VersionName )
	{
		try
		{
		    // Reflection boxes the String argument list; any exception the agent throws reaches
		    // this catch wrapped in InvocationTargetException.
		    Flurry.Method_SetVersionName.invoke( null, VersionName );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetVersionName" );
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Returns the empty string whenever the lookup or the call fails.
	 */
	public static String GetAgentVersion() 
	{
		String result = "";
		try
		{
			// The boxed result is cast to Integer and printed in decimal, so an agent version of
			// 123 becomes "123"; a result of another type throws ClassCastException, and the
			// caller gets "".
			Integer AgentVersion = (Integer) Flurry.Method_GetAgentVersion.invoke( null );
			result = AgentVersion.toString();
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry GetAgentVersion" );
				ExceptionMessageThrown = true;
			}

		}
		return result;		
	}

	public static void SetReportLocation( boolean bEnabled )
	{
		try
		{
		    // The boolean is autoboxed for invoke and unboxed again to match the boolean.class
		    // parameter found in Init.
		    Flurry.Method_SetReportLocation.invoke( null, bEnabled );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetReportLocation" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetLogEnabled( boolean bEnabled )
	{
		try
		{
		    Flurry.Method_SetLogEnabled.invoke( null, bEnabled );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetLogEnabled" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetLogLevel( int LogLevel )
	{
		try
		{
		    Flurry.Method_SetLogLevel.invoke( null, LogLevel );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetLogLevel" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetContinueSessionMillis( long Time )
	{
		try
		{
		    // The long is autoboxed and matches the long.class parameter found in Init.
		    Flurry.Method_SetContinueSessionMillis.invoke( null, Time );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetContinueSessionMillis" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetLogEvents( boolean bEnabled )
	{
		try
		{
		    Flurry.Method_SetLogEvents.invoke( null, bEnabled );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetLogEvents" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetUseHttps(boolean bEnabled)
	{
		try
		{
		    Flurry.Method_SetUseHttps.invoke( null, bEnabled );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetUseHttps" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetCaptureUncaughtExceptions(boolean bEnabled)
	{
		try
		{
		    Flurry.Method_SetCaptureUncaughtExceptions.invoke( null, bEnabled );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetCaptureUncaughtExceptions" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void StartSession( String ApiKey )
	{
		try
		{
			// Uses the Activity stored by SetApplicationContext, so that call must come first.
			Flurry.Method_OnStartSession.invoke( null, Flurry.ApplicationContext, ApiKey );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry StartSession" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void EndSession()
	{		
		try
		{
			// Must receive the same stored Activity that StartSession passed.
			Flurry.Method_OnEndSession.invoke( null, Flurry.ApplicationContext );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry EndSession" );
				ExceptionMessageThrown = true;
			}
		}
		
	}

	public static void LogStringEvent( String EventName, boolean bTimed )
	{
		try
		{
		    Flurry.Method_LogEvent.invoke( null, EventName, bTimed );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry LogStringEvent" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void EndStringEvent( String EventName )
	{
		try
		{
		    Flurry.Method_EndTimedEvent.invoke( null, EventName );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry EndStringEvent" );
				ExceptionMessageThrown = true;
			}
		}
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	public static void LogStringEventParamArray( String EventName, String[] NameParams, String[] ValueParams, boolean bTimed )
	{
		// Raw HashMap, because the reflective target takes a plain Map of names to values.
		Map Params = new HashMap();
		
		// The loop length comes from NameParams, so ValueParams must be at least as long; a
		// shorter ValueParams throws ArrayIndexOutOfBoundsException, which is outside the try and
		// reaches the caller. A repeated name keeps the value from its last index.
		for( int Param = 0; Param < NameParams.length; ++Param )
		{
			String NameParamStr = NameParams[ Param ];
			String ValueParamStr = ValueParams[ Param ];
			
			Params.put( NameParamStr, ValueParamStr );
		}

		try
		{
		    // The filled map and the timed flag are handed to the three-argument logEvent
		    // overload.
		    Flurry.Method_LogEventParamArray.invoke( null, EventName, Params, bTimed );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry LogStringEventParamArray" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void LogErrorMessage( String ErrorID, String Message )
	{
		try
		{
		    Flurry.Method_OnError.invoke( null, ErrorID, Message, "" );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry LogErrorMessage" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetUserInfo( String UserID, int Age, String Gender )
	{
		try
		{
		    // Runs in order: user ID, then gender, then age; a failure at any step skips the steps
		    // after it.
		    Flurry.Method_SetUserID.invoke( null,UserID );
			// The first letter, compared case-insensitively, chooses the byte: "Male" gives 1,
			// "female" gives 0, and anything else, such as "x" or "", gives -1. A null Gender
			// throws inside the try and is caught.
			Flurry.Method_SetGender.invoke( null,(byte) ( Gender.toLowerCase().startsWith( "m" ) ? 1 : Gender.toLowerCase().startsWith( "f" ) ? 0 : -1 ) );
			Flurry.Method_SetAge.invoke( null,Age );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaFlurry SetUserInfo" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void LogEventEngineData( String EventName, int EngineVersion, boolean bTimed )
	{
		// Two parallel arrays of nine entries; index i of NameParams names the value at index i of
		// ValueParams.
		String[] NameParams = new String[ 9 ];
		String[] ValueParams = new String[ 9 ];

		NameParams[ 0 ] = "DevBit";
		ValueParams[ 0 ] = Integer.toString( ApplicationInformation.CheckHeader() );
		NameParams[ 1 ] = "DeviceModel";
		ValueParams[ 1 ] = ApplicationInformation.GetModel();
		NameParams[ 2 ] = "DeviceType";
		ValueParams[ 2 ] = ApplicationInformation.GetDeviceType();
		NameParams[ 3 ] = "NumCrashes";
		ValueParams[ 3 ] = Long.toString( ApplicationInformation.GetNumCrashes() );
		NameParams[ 4 ] = "NumMemoryWarnings";
		ValueParams[ 4 ] = Long.toString( ApplicationInformation.GetNumMemoryWarnings() );
		NameParams[ 5 ] = "PackageHash";
		ValueParams[ 5 ] = ApplicationInformation.ScanForDLC();
		NameParams[ 6 ] = "EngineVersion";
		ValueParams[ 6 ] = Integer.toString( EngineVersion );
		NameParams[ 7 ] = "AppVersion";
		ValueParams[ 7 ] = ApplicationInformation.GetAppVersion();
		NameParams[ 8 ] = "OSVersion";
		ValueParams[ 8 ] = ApplicationInformation.GetOSVersion();

		// Forwards the nine pairs and the timed flag, so the event carries the same failure
		// handling as any other parameterised event.
		Flurry.LogStringEventParamArray( EventName, NameParams, ValueParams, bTimed );
		
	}

	
}
