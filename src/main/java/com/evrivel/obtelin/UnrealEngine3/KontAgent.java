/*
 * Sends analytics to the Kontagent SDK, mostly through reflection. Init enables debug output with
 * a direct call, loads the SDK class by name and caches Method handles; the public methods build
 * raw maps and invoke those handles with a null receiver. Custom events all go through
 * customEvent, using the keys st1 to st3, l, v, n and data, where data holds extra name/value
 * pairs encoded as one JSON string. Revenue events go through revenueTracking. A shared flag means
 * only the first exception from any method is logged.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;

import com.kontagent.Kontagent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class KontAgent
{
	/**
	 * Set true as soon as the class is found, before the method lookups, so it can be true while
	 * some handles are still null.
	 */
	static boolean KontAgentInitialized = false;
	static boolean ExceptionMessageThrown = false;

	static Activity ApplicationContext = null;

	static Class<?> KontAgentClass;

	static Method Method_OnStartSession;
	static Method Method_OnEndSession;
	static Method Method_LogEvent;
	static Method Method_LogEventParam;
	static Method Method_LogCustomEventParamArray;
	static Method Method_OnError;
	static Method Method_SendDeviceInformation;
	static Method Method_RevenueTracking;
	
	
	public static boolean IsKontAgentInitialized()
	{
		return KontAgentInitialized;
	}

	public static void SetApplicationContext( Activity ApplicationActivity )
	{
		KontAgent.ApplicationContext = ApplicationActivity;
	}

	@SuppressWarnings( "static-access" )
	public static void Init()
	{
		try
		{
			// Runs before the class lookup; if it throws, the rest of Init is skipped and the flag
			// stays false.
			Kontagent.enableDebug();

			
			KontAgent.KontAgentClass = Class.forName( "com.kontagent.Kontagent" );
			KontAgentInitialized = true;
		
			KontAgent.Method_OnStartSession = KontAgent.KontAgentClass.getDeclaredMethod( "startSession", String.class, Context.class, String.class  );
			KontAgent.Method_OnEndSession = KontAgent.KontAgentClass.getDeclaredMethod( "stopSession" );
			KontAgent.Method_LogCustomEventParamArray = KontAgent.KontAgentClass.getDeclaredMethod( "customEvent", String.class, Map.class );
			KontAgent.Method_SendDeviceInformation = KontAgent.KontAgentClass.getDeclaredMethod( "sendDeviceInformation", Map.class );
			// Looked up with the boxed Integer class, so the int amounts in the purchase methods
			// are autoboxed to Integer to match.
			KontAgent.Method_RevenueTracking = KontAgent.KontAgentClass.getDeclaredMethod( "revenueTracking", Integer.class, Map.class );

			Logger.LogOut( "" );
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent Init" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void StartSession( String ApiKey, boolean isReleasePackage )
	{
		String PackagingMode = isReleasePackage ? "production" : "production";
		Logger.LogOut("========rl_todo_Kontagent   StartSession with MODE:" + PackagingMode + ApiKey);
		try
		{
			// Argument order follows the startSession lookup: key, Context, then mode.
			KontAgent.Method_OnStartSession.invoke( null, ApiKey, KontAgent.ApplicationContext, PackagingMode);
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent StartSession" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void EndSession()
	{		
		try
		{
			// stopSession takes no arguments; the log line after it runs only if the call returns
			// normally.
			KontAgent.Method_OnEndSession.invoke( null);
			Logger.LogOut("========rl_todo_Kontagent   EndSession====");
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent EndSession" );
				ExceptionMessageThrown = true;
			}
		}
		
	}

	public static void LogStringEvent( String EventName, boolean bTimed )
	{
		try
		{	
			// Passes a null map, so the event is sent with no parameters.
			KontAgent.Method_LogCustomEventParamArray.invoke( null, EventName, null );
		
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogStringEvent" );
				ExceptionMessageThrown = true;
			}
		}
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	public static void LogStringEventParam( String EventName, String ParamName, String ParamValue, boolean bTimed )
	{
		// Holds one name/value pair.
		Map Param = new HashMap();
		Param.put(ParamName, ParamValue);

		try
		{			
			KontAgent.Method_LogCustomEventParamArray.invoke( null, EventName, Param );
		
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogStringEventParam" );
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Always sends an event named "Error" whose only parameter, "data", is a one-entry JSON
	 * object: ("E1", "boom") gives data = {"E1":"boom"}.
	 */
	public static void LogErrorMessage( String ErrorName, String Message )
	{
		@SuppressWarnings( { "rawtypes", "unchecked" } )
		Map Params = new HashMap();

		@SuppressWarnings( { "rawtypes", "unchecked" } )
		Map ErrorsMap = new HashMap();
		ErrorsMap.put(ErrorName, Message);

		String json = new JSONObject(ErrorsMap).toString();

		Params.put("data", json);

		Logger.LogOut("=========rl_todo_Kontagnent LogErrorMessage called=============");

		try
		{
			KontAgent.Method_LogCustomEventParamArray.invoke( null, "Error", Params);
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogErrorMessage" );
				ExceptionMessageThrown = true;
			}
		}
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	public static void LogCustomEventParamArray( String EventName, String SubType1, String SubType2, String SubType3,
		String Level, String Value, String[] NameParams, String[] ValueParams )
	{
		Map Params = new HashMap();
		
		// The subtypes nest: st2 is added only if st1 is non-empty, and st3 only if st2 is too.
		// For example, ("a", "", "c") adds only st1 = "a". A null subtype throws outside the try
		// and reaches the caller.
		if (!SubType1.isEmpty())
		{
			Params.put("st1", SubType1);
			if (!SubType2.isEmpty())
			{
				Params.put("st2", SubType2);
				if (!SubType3.isEmpty())
				{
					Params.put("st3", SubType3);
				}
			}
		}

		// Level and value are stored on every call, whatever the subtypes are.
		Params.put("l", Level);
		Params.put("v", Value);

		// The data key is added only when there is at least one name; ValueParams must be at least
		// as long as NameParams, or the loop throws outside the try.
		if(NameParams.length > 0)
		{
			Map DataMap = new HashMap();
			for( int Param = 0; Param < NameParams.length; ++Param )
			{
				String NameParamStr = NameParams[ Param ];
				String ValueParamStr = ValueParams[ Param ];
				
				DataMap.put( NameParamStr, ValueParamStr );
			}
			// Extra pairs are flattened into one JSON string, so the event map holds only String
			// values.
			String json = new JSONObject(DataMap).toString();
			Params.put("data", json);

			Logger.LogOut("=========rl_todo_Kontagnent LogCustomEventParamArray called=============");

		}

		try
		{
			KontAgent.Method_LogCustomEventParamArray.invoke( null, EventName, Params );
		
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogCustomEventParamArray" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void LogEventEngineData( String EventName, int EngineVersion, boolean bTimed )
	{
		// Device information with the app version is sent before the engine data event.
		sendDeviceInformation(ApplicationInformation.GetAppVersion());

		Map engineData = new HashMap();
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

		// The nine names are distinct, so every pair survives into the map.
		for( int i = 0; i < NameParams.length; ++i )
		{
			String Key = NameParams[i];
			String Value = ValueParams[i];

			engineData.put(Key, Value);

		}
		String engineDataJSON = new JSONObject(engineData).toString();

		// Sends the whole engine data as one JSON string under the key "data".
		LogStringEventParam( EventName, "data", engineDataJSON, bTimed );

		Logger.LogOut("=========rl_todo_Kontagnent LogEventEngineData called=============");

	}

	/**
	 * Stores the full app version string under "v_maj" and sends it as device information.
	 */
	private static void sendDeviceInformation(String AppVersion)
	{
		Map versionData = new HashMap();
		versionData.put("v_maj", AppVersion);

		try
		{
			KontAgent.Method_SendDeviceInformation.invoke( null, versionData );
		
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent sendDeviceInformation" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void LogItemPurchaseEvent(String ItemId , String Currency , int PerItemCost,int ItemQuantity, String[] NameParams, String[] ValueParams )
	{
		Map Params = new HashMap();
		// Revenue events use st1 = "Revenue", v = the per-item cost in decimal and n = the item
		// ID.
		Params.put("st1", "Revenue");
		String v = String.format("%d",PerItemCost );
		Params.put("v", v);
		Params.put("n", ItemId);

		if(NameParams.length > 0)
		{
			Map DataMap = new HashMap();
			for( int Param = 0; Param < NameParams.length; ++Param )
			{
				String NameParamStr = NameParams[ Param ];
				String ValueParamStr = ValueParams[ Param ];

				DataMap.put( NameParamStr, ValueParamStr );
			}
			String json = new JSONObject(DataMap).toString();
			Params.put("data", json);

			Logger.LogOut("=========rl_todo_KontagnentLogItemPurchaseEvent called=============");

		}

		try
		{
			// The tracked amount is cost times quantity, for example 199 × 3 = 597; the int
			// multiplication wraps without error once the product passes Integer.MAX_VALUE.
			Integer value = PerItemCost*ItemQuantity;
			KontAgent.Method_RevenueTracking.invoke( null, value, Params);
			Logger.LogOut(String.format("====rl_todo_Kontagent LogItemPurchaseEvent revenue tracking value = %d",value));
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogItemPurchaseEvent" );
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void LogCurrencyPurchaseEvent(String GameCurrencyType, int GameCurrencyAmount ,  String RealCurrencyType, int RealMoneyCost, String PaymentProvider,String[] NameParams, String[] ValueParams)
	{
		Map Params = new HashMap();
		Params.put("st1", "Revenue");

		String v = String.format("%d", RealMoneyCost );
		Params.put("v", v);
		// The name embeds the game amount, so 500 gives "500 Power Credits".
		String n = String.format("%d Power Credits", GameCurrencyAmount);
		Params.put("n", n);

		if(NameParams.length > 0)
		{
			Map DataMap = new HashMap();
			for( int Param = 0; Param < NameParams.length; ++Param )
			{
				String NameParamStr = NameParams[ Param ];
				String ValueParamStr = ValueParams[ Param ];

				DataMap.put( NameParamStr, ValueParamStr );
			}
			String json = new JSONObject(DataMap).toString();
			Params.put("data", json);

			Logger.LogOut("=========rl_todo_KontagnentLogCurrencyPurchaseEvent called=============");

		}

		try
		{
			// The tracked amount is RealMoneyCost alone, with no quantity factor, autoboxed to
			// Integer.
			KontAgent.Method_RevenueTracking.invoke( null, RealMoneyCost, Params);
			Logger.LogOut(String.format("====rl_todo_Kontagent LogCurrencyPurchaseEvent revenue tracking value = %d",RealMoneyCost));
		}
		catch( Exception x )
		{
			if( !ExceptionMessageThrown )
			{
				Logger.LogOut( "EXCEPTION thrown in UE3JavaKontagent LogCurrencyPurchaseEvent" );
				ExceptionMessageThrown = true;
			}
		}
	}

	
	
}
