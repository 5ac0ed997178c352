/* Stand-in for the Kontagent SDK (not served by any registry): records the calls KontAgent.java makes. */
package com.kontagent;

import android.content.Context;

import java.util.Map;

import standin.Transcript;

/**
 * Calls are only recorded in the transcript; unlike the real SDK, no event is sent.
 */
public final class Kontagent {
	private Kontagent() {
	}

	public static void enableDebug() {
		Transcript.sdk("Kontagent.enableDebug");
	}

	public static void startSession(String apiKey, Context context, String mode) {
		Transcript.sdk("Kontagent.startSession", apiKey, context, mode);
	}

	public static void stopSession() {
		Transcript.sdk("Kontagent.stopSession");
	}

	public static void customEvent(String eventName, Map<String, String> parameters) {
		Transcript.sdk("Kontagent.customEvent", eventName, parameters);
	}

	public static void sendDeviceInformation(Map<String, String> parameters) {
		Transcript.sdk("Kontagent.sendDeviceInformation", parameters);
	}

	public static void revenueTracking(Integer value, Map<String, String> parameters) {
		Transcript.sdk("Kontagent.revenueTracking", value, parameters);
	}
}
