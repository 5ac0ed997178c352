/* Stand-in for the Tapjoy SDK (not served by any registry): no ad network, the calls only, in their order. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.Transcript;

/**
 * Connecting always succeeds. The currency balance starts at the setting tapjoy.balance (0 when
 * unset); a spend past it fails.
 */
public class Tapjoy {
	static final String CURRENCY = "Credits";
	static TJVideoListener videoListener;
	private static int balance;

	public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		Transcript.sdk("Tapjoy.connect", context, sdkKey);
		// Each connect resets the balance from the system property, unlike Tapjoy, which keeps the
		// balance on its servers.
		balance = Integer.getInteger("tapjoy.balance", 0);
		listener.onConnectSuccess();
	}

	public static void onActivityStart(Activity activity) {
		Transcript.sdk("Tapjoy.onActivityStart", activity);
	}

	public static void onActivityStop(Activity activity) {
		Transcript.sdk("Tapjoy.onActivityStop", activity);
	}

	public static void setDebugEnabled(boolean enabled) {
		Transcript.sdk("Tapjoy.setDebugEnabled", enabled);
	}

	public static void startSession() {
		Transcript.sdk("Tapjoy.startSession");
	}

	public static void endSession() {
		Transcript.sdk("Tapjoy.endSession");
	}

	public static void setUserCohortVariable(int index, String value) {
		Transcript.sdk("Tapjoy.setUserCohortVariable", index, value);
	}

	public static void setUserLevel(int level) {
		Transcript.sdk("Tapjoy.setUserLevel", level);
	}

	public static void setUserID(String userId) {
		Transcript.sdk("Tapjoy.setUserID", userId);
	}

	public static void setVideoListener(TJVideoListener listener) {
		videoListener = listener;
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		Transcript.sdk("Tapjoy.getCurrencyBalance");
		// Answers before returning, unlike Tapjoy, which answers only after a server request.
		listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
	}

	public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		Transcript.sdk("Tapjoy.spendCurrency", amount);
		if (amount < 0 || amount > balance) {
			listener.onSpendCurrencyResponseFailure("balance " + balance + " is less than " + amount);
		} else {
			balance -= amount;
			listener.onSpendCurrencyResponse(CURRENCY, balance);
		}
	}
}
