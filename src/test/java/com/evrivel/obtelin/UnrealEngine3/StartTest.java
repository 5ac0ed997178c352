/*
 * Launches the app and checks that start-up tells the engine the store is ready and opens the
 * analytics and offer SDK sessions, then that pausing, stopping and destroying the activity closes
 * them.
 */
package com.evrivel.obtelin.UnrealEngine3;

import org.junit.Test;

import standin.Scripted;

public class StartTest extends Scripted {
	@Test
	public void startCreatesThePartsAndTellsTheEngine() throws Exception {
		run("start", "wait");
		has("engine <- NativeCallback_MicroTransactionOnInit()");
		has("sdk: FlurryAgent.onStartSession(UE3JavaApp, YOUR_FLURRY_API_KEY)");
		has("sdk: Kontagent.startSession(YOUR_KONTAGENT_API_KEY, UE3JavaApp, production)");
		has("sdk: Tapjoy.connect(UE3JavaApp, YOUR_TAPJOY_SDK_KEY)");
		has("sdk: Tapjoy.startSession()");
		has("sdk: Tapjoy.onActivityStart(UE3JavaApp)");
		has("log: UE3: notification test create - I'm Created 0_0");

		// settle runs what these lifecycle calls queued and records the results.
		host.controller.pause().stop().destroy();
		host.settle();
		has("sdk: Tapjoy.onActivityStop(UE3JavaApp)");
		has("sdk: FlurryAgent.onEndSession(UE3JavaApp)");
		has("sdk: Kontagent.stopSession()");
	}
}
