/*
 * Drives the started app through run script lines that call its Tapjoy, Flurry and KontAgent
 * wrappers. It then checks the recorded engine, sdk and log lines with has and lines, and the
 * results of calls with returns.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import standin.Scripted;

/** Tapjoy, Flurry and KontAgent (jobs 15 to 17) through UE3JavaApp. */
public class AdsAnalyticsTest extends Scripted {
	/**
	 * The nine engine-data fields. DeviceModel is the manufacturer and model joined by a space,
	 * DevBit 0 marks a non-debuggable build, and NumMemoryWarnings is 1 because the engine-data
	 * tests call onLowMemory once after start.
	 */
	static final String ENGINE_DATA = "{AppVersion=1.0, DevBit=0, DeviceModel=robolectric robolectric, DeviceType=Phone, EngineVersion=8788, "
			+ "NumCrashes=0, NumMemoryWarnings=1, OSVersion=15, PackageHash=0}";

	@Test
	public void tapjoyPlacementsCurrencyAndUser() throws Exception {
		// The balance of 10 set here is what the spends below start from; finally clears it so it
		// cannot reach other tests, even when the run fails.
		System.setProperty("tapjoy.balance", "10");
		try {
			run("start", "call tapjoy.CreatePlacement StaminaRefresh", "call tapjoy.RequestPlacementContent StaminaRefresh");
		} finally {
			System.clearProperty("tapjoy.balance");
		}
		has("engine <- NativeCallback_TapjoyContentRequested(true, StaminaRefresh)");
		run("call tapjoy.ShowPlacementAd StaminaRefresh");
		returns("true");
		assertEquals("a shown video is rewarded once, when dismissed", 1, lines("engine <- NativeCallback_TapjoyAdComplete(true, StaminaRefresh)").size());

		// Spending 4 of 10 leaves 6; spending 7 of those 6 then fails, logging the shortfall and
		// reporting a balance of 0 with false.
		run("call tapjoy.SpendCurrency 4", "call tapjoy.GetTapjoyBalance");
		has("engine <- NativeCallback_TapjoyCurrencyRequest(6, true)");
		run("call tapjoy.SpendCurrency 7");
		has("log: Tapjoy: Error reconciling account currency balance: balance 6 is less than 7");
		has("engine <- NativeCallback_TapjoyCurrencyRequest(0, false)");

		run("call tapjoy.SetUserID p1", "call tapjoy.SetUserLevel 7", "call tapjoy.SetUserCohortVariable 2 rookie");
		has("sdk: Tapjoy.setUserID(p1)");
		has("sdk: Tapjoy.setUserLevel(7)");
		has("sdk: Tapjoy.setUserCohortVariable(2, rookie)");
	}

	@Test
	public void showPlacementAdBranches() throws Exception {
		// An unknown placement returns false. A created placement returns false on its first show
		// while requesting content, and true on the next show.
		run("start", "call tapjoy.ShowPlacementAd NeverCreated");
		returns("false");
		run("call tapjoy.CreatePlacement Offerwall", "call tapjoy.ShowPlacementAd Offerwall");
		returns("false");
		has("sdk: TJPlacement.requestContent(Offerwall)");
		run("call tapjoy.ShowPlacementAd Offerwall");
		returns("true");
		assertEquals("other placements are rewarded once, when dismissed", 1, lines("engine <- NativeCallback_TapjoyAdComplete(true, Offerwall)").size());
	}

	@Test
	public void flurryEventsErrorsUserAndEngineData() throws Exception {
		run("start");
		host.app.onLowMemory();
		run("call Flurry.LogStringEvent Level1 true", "call Flurry.EndStringEvent Level1", "call Flurry.LogStringEventParamArray Match mode,map ranked,ring false",
				"call Flurry.LogErrorMessage E1 boom", "call Flurry.SetUserInfo p1 20 female", "call Flurry.LogEventEngineData Boot 8788 false");
		has("sdk: FlurryAgent.logEvent(Level1, true)");
		has("sdk: FlurryAgent.endTimedEvent(Level1)");
		// Names and values are split at commas and paired by position: mode=ranked, map=ring.
		has("sdk: FlurryAgent.logEvent(Match, {map=ring, mode=ranked}, false)");
		has("sdk: FlurryAgent.onError(E1, boom, )");
		has("sdk: FlurryAgent.setUserId(p1)");
		// The gender text female is sent as 0.
		has("sdk: FlurryAgent.setGender(0)");
		has("sdk: FlurryAgent.setAge(20)");
		has("sdk: FlurryAgent.logEvent(Boot, " + ENGINE_DATA + ", false)");
	}

	@Test
	public void flurryPairsNamesWithValues() throws Exception {
		// A repeated name keeps its last value (k=2), extra values are dropped (a=1), and more
		// names than values throws.
		run("start", "call Flurry.LogStringEventParamArray A k,k 1,2 false", "call Flurry.LogStringEventParamArray B a 1,2 false");
		has("sdk: FlurryAgent.logEvent(A, {k=2}, false)");
		has("sdk: FlurryAgent.logEvent(B, {a=1}, false)");
		run("call Flurry.LogStringEventParamArray C a,b 1 false");
		returns("threw java.lang.ArrayIndexOutOfBoundsException: Index 1 out of bounds for length 1");
	}

	@Test
	public void kontagentEventsPurchasesAndEngineData() throws Exception {
		run("start");
		host.app.onLowMemory();
		run("call KontAgent.LogStringEvent Opened false", "call KontAgent.LogStringEventParam Won rank 3 false", "call KontAgent.LogErrorMessage E1 boom",
				"call KontAgent.LogItemPurchaseEvent sword gold 250 3 \"\" \"\"", "call KontAgent.LogCurrencyPurchaseEvent Gold 500 USD 499 store \"\" \"\"",
				"call KontAgent.LogEventEngineData Boot 8788 false");
		has("sdk: Kontagent.customEvent(Opened, null)");
		has("sdk: Kontagent.customEvent(Won, {rank=3})");
		has("sdk: Kontagent.customEvent(Error, {data={\"E1\":\"boom\"}})");
		// Item revenue is price times count: 250 × 3 = 750. A currency purchase is named after its
		// amount, as "500 Power Credits".
		has("sdk: Kontagent.revenueTracking(750, {n=sword, st1=Revenue, v=250})");
		has("sdk: Kontagent.revenueTracking(499, {n=500 Power Credits, st1=Revenue, v=499})");
		has("sdk: Kontagent.sendDeviceInformation({v_maj=1.0})");
		String boot = lines("sdk: Kontagent.customEvent(Boot, {data=").get(0);
		// Cuts the text after the first "=" and drops the trailing "})", which leaves the data
		// JSON object.
		JSONObject data = new JSONObject(boot.substring(boot.indexOf("=") + 1, boot.length() - 2));
		assertEquals(9, data.length());
		assertEquals("8788", data.getString("EngineVersion"));
		assertEquals("1", data.getString("NumMemoryWarnings"));
	}

	@Test
	public void kontagentSubtypesNestAndDataIsJson() throws Exception {
		run("start", "call KontAgent.LogCustomEventParamArray A s1 \"\" s3 2 10 \"\" \"\"", "call KontAgent.LogCustomEventParamArray B \"\" s2 s3 2 10 \"\" \"\"",
				"call KontAgent.LogCustomEventParamArray C s1 s2 s3 2 10 k v");
		// A subtype is kept only while all earlier subtypes are non-empty, so A keeps st1 only and
		// B keeps none; the last two arguments become the JSON data field.
		has("sdk: Kontagent.customEvent(A, {l=2, st1=s1, v=10})");
		has("sdk: Kontagent.customEvent(B, {l=2, v=10})");
		has("sdk: Kontagent.customEvent(C, {data={\"k\":\"v\"}, l=2, st1=s1, st2=s2, st3=s3, v=10})");
	}
}
