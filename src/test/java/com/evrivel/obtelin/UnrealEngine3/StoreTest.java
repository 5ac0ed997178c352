/*
 * Checks the store calls the engine makes through the app's store field: Google Play by default,
 * and Amazon when the launch intent carries store=amazon. Each test starts the activity, issues
 * store calls through the Host and waits for background work. For Google Play it also calls
 * store.update before reading which NativeCallback lines the engine got. A purchase ends in one
 * OnPurchaseComplete callback carrying true or false plus either the purchase details or an error
 * text.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.amazon.inapp.purchasing.PaidPurchase;

import lanvilia.google.util.IabHelper;

import org.junit.Test;

import standin.Scripted;

/** Store purchases (jobs 13 and 14) through UE3JavaApp's IMicroTransaction. */
public class StoreTest extends Scripted {
	/**
	 * Prefix of the ids the engine sends; Google Play calls and Amazon results show them
	 * lower-cased, while Google Play callbacks to the engine keep this case.
	 */
	static final String NAME = "com.wb.WWE.Brawler2014.";

	@Test
	public void googlePlayListsTheProducts() throws Exception {
		// The third id has no product and is left out; the other two come back in a different
		// order from the request, six fields each.
		run("start", "call store.refreshProductList " + NAME + "Stamina_1," + NAME + "ImmortalCredits_2," + NAME + "NotInTheTable", "wait", "call store.update");
		has("engine <- NativeCallback_MicroTransactionOnGetAvailableProducts([" + NAME + "ImmortalCredits_2, A sack of 550 credits, A sack of 550 credits, $4.99, inapp, 4.99, "
				+ NAME + "Stamina_1, Refills stamina once, Refills stamina once, $0.99, inapp, 0.99])");
	}

	@Test
	public void googlePlayPurchaseIsNotPaid() throws Exception {
		run("start", "call store.BeginPurchase " + NAME + "Stamina_1", "wait", "call store.update");
		has("sdk: GooglePlay.launchPurchaseFlow(com.wb.wwe.brawler2014.stamina_1, inapp, ImmortalsPayLoad)");
		// IabHelper.userCancels is true unless a test sets it, so the purchase flow ends as
		// cancelled.
		has("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(false, [" + NAME + "Stamina_1, USERCANCELD])");
	}

	/** The purchase screen's answer when the player pays, as Google Play returns it. */
	private void pay(String payload) throws Exception {
		String data = "{\"productId\":\"com.wb.wwe.brawler2014.stamina_1\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"tok-1\"}";
		// Feeds the paid result straight into onActivityResult under a fixed request code, then
		// waits for background work so store.update can deliver the callback.
		host.app.onActivityResult(201245523, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig-1"));
		host.waitIdle();
		run("call store.update");
	}

	@Test
	public void aPaidGooglePlayPurchaseIsConsumedAndReported() throws Exception {
		// userCancels is a static shared by every test, so finally sets it back.
		IabHelper.userCancels = false;
		try {
			String data = "{\"productId\":\"com.wb.wwe.brawler2014.stamina_1\",\"developerPayload\":\"ImmortalsPayLoad\",\"purchaseToken\":\"tok-1\"}";
			run("start", "call store.BeginPurchase " + NAME + "Stamina_1", "wait");
			// The payload matches the one launchPurchaseFlow was given, so the purchase is
			// consumed, reported and passed on with its token, data and signature.
			pay("ImmortalsPayLoad");
			has("sdk: GooglePlay.consume(com.wb.wwe.brawler2014.stamina_1, tok-1)");
			has("sdk: Swrve.iapPlay(1, com.wb.wwe.brawler2014.stamina_1, 0.99, inapp, " + data + ", sig-1)");
			has("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(true, [" + NAME + "Stamina_1, tok-1, " + data + ", sig-1])");

			run("call store.BeginPurchase " + NAME + "Stamina_1", "wait");
			// A payload other than the one sent ends the purchase with failure.
			pay("SomeoneElsesPayload");
			has("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(false, [" + NAME
					+ "Stamina_1, Error purchasing. Authenticity verification failed.])");
		} finally {
			IabHelper.userCancels = true;
		}
	}

	@Test
	public void productListsAreQueriedTwentyAtATime() throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			names.add(NAME + "ImmortalCredits_" + i);
			names.add(NAME + "Stamina_" + i);
		}
		for (String pack : new String[] { "StarterPack", "DeanAmbrosePack", "StephaniePack", "BrayWyattPack", "HoganPack", "StarterPack2", "StarterPack3",
				"StarterPack4", "StarterPack5" }) {
			names.add(NAME + pack);
		}
		// Twenty-one ids (twelve credit and stamina ids plus nine packs) take two inventory
		// queries, yet the engine hears a single callback with all of them.
		run("start", "call store.refreshProductList " + String.join(",", names), "wait", "call store.update", "wait", "call store.update");
		assertEquals(2, lines("sdk: GooglePlay.queryInventory").size());
		List<String> heard = lines("engine <- NativeCallback_MicroTransactionOnGetAvailableProducts");
		assertEquals(1, heard.size());
		// Splitting on a comma and space counts fields only as long as no title or description
		// contains one.
		assertEquals("21 products, six fields each", 21 * 6, heard.get(0).split(", ").length);

		run("call store.refreshProductList " + NAME + "Stamina_2", "wait", "call store.update");
		// A later refresh reports only the product it asked for, not the earlier list.
		has("engine <- NativeCallback_MicroTransactionOnGetAvailableProducts([" + NAME + "Stamina_2, Five stamina refills, Five stamina refills, $3.99, inapp, 3.99])");
	}

	@Test
	public void amazonListsTheProductsAndPurchasesAreNotPaid() throws Exception {
		run("start amazon", "wait");
		has("engine <- NativeCallback_MicroTransactionOnInit()");
		run("call store.refreshProductList " + NAME + "Stamina_1," + NAME + "ImmortalCredits_2," + NAME + "Missing", "wait");
		has("engine <- NativeCallback_MicroTransactionOnGetAvailableProducts([com.wb.wwe.brawler2014.immortalcredits_2, Immortal Credits x550, "
				+ "A sack of 550 credits, $4.99, CONSUMABLE, 4.99, com.wb.wwe.brawler2014.stamina_1, Stamina Refill, Refills stamina once, $0.99, CONSUMABLE, 0.99])");
		run("call store.BeginPurchase com.wb.wwe.brawler2014.stamina_1", "wait", "call store.update");
		// With no paid answer queued, an Amazon purchase ends as FAILED.
		has("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(false, [com.wb.wwe.brawler2014.stamina_1, FAILED])");

		// BeginPurchase runs twice from a thread other than the main one; the assertion checks
		// that stamina_2 was requested exactly once.
		Thread engine = new Thread(() -> {
			host.app.store.BeginPurchase("com.wb.wwe.brawler2014.stamina_2");
			host.app.store.BeginPurchase("com.wb.wwe.brawler2014.stamina_3");
		});
		engine.start();
		engine.join();
		run("wait");
		assertEquals("each request buys its own item", 1, lines("sdk: Amazon.initiatePurchaseRequest(com.wb.wwe.brawler2014.stamina_2)").size());
	}

	@Test
	public void aPaidAmazonPurchaseIsReported() throws Exception {
		run("start amazon", "wait", "call store.BeginPurchase com.wb.wwe.brawler2014.stamina_1");
		// answer supplies a paid result for stamina_1 with id amz-1, which the success callback
		// then carries.
		PaidPurchase.answer("com.wb.wwe.brawler2014.stamina_1", "amz-1");
		run("wait", "call store.update");
		has("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(true, [com.wb.wwe.brawler2014.stamina_1, amz-1])");
		hasNo("engine <- NativeCallback_MicroTransactionOnPurchaseComplete(false, [com.wb.wwe.brawler2014.stamina_1, FAILED])");
	}
}
