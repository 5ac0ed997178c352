/*
 * Sets up the Java side of the game when the activity is created and forwards callbacks to the
 * engine. onCreate publishes the activity in the static instance and picks the Amazon or Google
 * store from the intent's "store" extra. It then builds the networking, store, ads, rater, HTTP,
 * crash-dump and analytics parts in a fixed order. The lifecycle methods pass start, stop,
 * activity results and destroy on to Tapjoy, the store and the analytics sessions. Two counters
 * collect crash dumps and low-memory warnings for ApplicationInformation, and every
 * NativeCallback_ and WBNetlistener method passes its name and arguments to Engine.receive.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtelin.service.amazon.ServiceAmazon;
import com.obtelin.wbnet.WBNetController;
import com.obtelin.wbnet.WBNetlistener;
import com.wb.wwe.brawler2014.BuildConfig;

import java.io.File;

import lanvilia.IMicroTransaction;
import lanvilia.amazon.MicroTransactionAmazon;
import lanvilia.google.MicroTransactionAndroid;
import standin.Engine;

/**
 * The game's activity: creates the Java parts the native engine calls and hands their callbacks to
 * the engine. The engine is not part of this program; the NativeCallback_ methods and the
 * WBNetlistener calls go to the engine stand-in.
 */
public class UE3JavaApp extends Activity implements WBNetlistener
{
	/**
	 * Set in onCreate; ApplicationInformation reads everything through it, so its getters only
	 * work after onCreate has run.
	 */
	static UE3JavaApp instance;
	/**
	 * Raised by one on each onLowMemory call and reported by
	 * ApplicationInformation.GetNumMemoryWarnings.
	 */
	long NumMemoryWarnings = 0;
	/**
	 * Set once in onCreate from the .dmp files present at start and reported by GetNumCrashes.
	 */
	long NumCrashDumps = 0;

	public WBNetController wbnet;
	public IMicroTransaction store;
	public ServiceAmazon serviceAmazon;
	public UE3JavaTapjoy tapjoy;
	public AppRater appRater;
	public UE3JavaHttp http;
	public UE3JavaSaveGame mSaveGame;

	private String FlurryKey = "YOUR_FLURRY_API_KEY";
	private String KontAgentKey = "YOUR_KONTAGENT_API_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Published before any service is built, so any of them that reach UE3JavaApp.instance
		// while being set up find this activity.
		instance = this;
		// Only the exact extra "amazon" picks Amazon; a missing extra gives null, which
		// "amazon".equals rejects, so the Google store is the default.
		boolean amazon = "amazon".equals(getIntent().getStringExtra("store"));

		wbnet = new WBNetController(this);
		store = amazon ? new MicroTransactionAmazon() : new MicroTransactionAndroid();
		// onActivityResult and onDestroy both call store, so it has to be built and initialised
		// here.
		store.Init(this);
		if (amazon)
		{
			serviceAmazon = new ServiceAmazon();
			serviceAmazon.initialize(this);
		}
		tapjoy = new UE3JavaTapjoy();
		tapjoy.Init(this);
		appRater = new AppRater(this, new Handler(), (amazon ? "amzn://apps/android?p=" : "market://details?id=") + getPackageName());
		http = new UE3JavaHttp();

		// DumpManager is set up before the count below, which looks in the dump folder under its
		// root directory.
		DumpManager.instance().Init(this, this);
		// list returns null when the folder is missing or unreadable, which is counted as zero;
		// only names ending in .dmp are counted.
		String[] dumps = new File(DumpManager.GetRootDir(), "dump").list((dir, name) -> name.endsWith(".dmp"));
		NumCrashDumps = dumps == null ? 0 : dumps.length;

		// Each analytics service gets its context and Init before its session starts.
		Flurry.SetApplicationContext(this);
		Flurry.Init();
		Flurry.StartSession(FlurryKey);
		KontAgent.SetApplicationContext(this);
		KontAgent.Init();
		// The second argument is true only for release builds, where BuildConfig.DEBUG is false.
		KontAgent.StartSession(KontAgentKey, !BuildConfig.DEBUG);

		startService(new Intent(this, UE3JavaLocalNotification.class));
		mSaveGame = new UE3JavaSaveGame();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Tapjoy is told after the activity has started and, in onStop, before it stops.
		tapjoy.OnStartCall(this);
	}

	@Override
	protected void onStop()
	{
		tapjoy.OnStopCall(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The store sees every result first; only results it returns false for reach the default
		// handling.
		if (!store.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		NumMemoryWarnings++;
	}

	@Override
	protected void onDestroy()
	{
		// The sessions end and the store is released before the activity itself is torn down.
		Flurry.EndSession();
		KontAgent.EndSession();
		store.Destroy();
		super.onDestroy();
	}

	// Calls into the native engine.
	public static void NativeCallback_MicroTransactionOnInit()
	{
		Engine.receive("NativeCallback_MicroTransactionOnInit");
	}

	public static void NativeCallback_MicroTransactionOnGetAvailableProducts(String[] products)
	{
		// The cast passes the whole array as one argument; a bare String[] given to an Object...
		// parameter would be spread into one argument per element.
		Engine.receive("NativeCallback_MicroTransactionOnGetAvailableProducts", (Object) products);
	}

	public static void NativeCallback_MicroTransactionOnGetUnavailableProducts(String[] products)
	{
		Engine.receive("NativeCallback_MicroTransactionOnGetUnavailableProducts", (Object) products);
	}

	public static void NativeCallback_MicroTransactionOnGetAvailableProductsFailed()
	{
		Engine.receive("NativeCallback_MicroTransactionOnGetAvailableProductsFailed");
	}

	public static void NativeCallback_MicroTransactionOnPurchaseComplete(Boolean success, String[] result)
	{
		Engine.receive("NativeCallback_MicroTransactionOnPurchaseComplete", success, result);
	}

	public static void NativeCallback_FHttpResponseInit(int responseAddress, boolean hadError, int responseCode, String content)
	{
		Engine.receive("NativeCallback_FHttpResponseInit", responseAddress, hadError, responseCode, content);
	}

	/**
	 * Unlike the store and HTTP callbacks above, the Tapjoy ones are instance methods, so callers
	 * need the activity object.
	 */
	public void NativeCallback_TapjoyContentRequested(boolean success, String placement)
	{
		Engine.receive("NativeCallback_TapjoyContentRequested", success, placement);
	}

	public void NativeCallback_TapjoyAdComplete(boolean success, String placement)
	{
		Engine.receive("NativeCallback_TapjoyAdComplete", success, placement);
	}

	public void NativeCallback_TapjoyCurrencyRequest(int balance, boolean success)
	{
		Engine.receive("NativeCallback_TapjoyCurrencyRequest", balance, success);
	}

	// WBNetlistener
	@Override
	public void WbhydraGetMembersComplete(boolean success, String uids)
	{
		Engine.receive("WbhydraGetMembersComplete", success, uids);
	}

	@Override
	public void WbhydraUpdateMembersComplete(boolean success)
	{
		Engine.receive("WbhydraUpdateMembersComplete", success);
	}

	@Override
	public void WbLoginCompelete()
	{
		Engine.receive("WbLoginCompelete");
	}
}
