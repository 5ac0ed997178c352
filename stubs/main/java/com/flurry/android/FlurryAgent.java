/*
 * Stand-in for Flurry Analytics' FlurryAgent. The served AARs (com.flurry.android:analytics) lack
 * setLogEvents, setUseHttps and onStartSession(Context, String), which Flurry.Init looks up, so this
 * stand-in has the methods Flurry.java and DumpManager call and records each call.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import standin.Transcript;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void setVersionName(String versionName) {
		Transcript.sdk("FlurryAgent.setVersionName", versionName);
	}

	/**
	 * Always 1 in this stub, whereas FlurryAgent reports the version of its own SDK.
	 */
	public static int getAgentVersion() {
		return 1;
	}

	public static void setReportLocation(boolean report) {
		Transcript.sdk("FlurryAgent.setReportLocation", report);
	}

	public static void setLogEnabled(boolean enabled) {
		Transcript.sdk("FlurryAgent.setLogEnabled", enabled);
	}

	public static void setLogLevel(int level) {
		Transcript.sdk("FlurryAgent.setLogLevel", level);
	}

	public static void setContinueSessionMillis(long millis) {
		Transcript.sdk("FlurryAgent.setContinueSessionMillis", millis);
	}

	public static void setLogEvents(boolean logEvents) {
		Transcript.sdk("FlurryAgent.setLogEvents", logEvents);
	}

	public static void setUseHttps(boolean useHttps) {
		Transcript.sdk("FlurryAgent.setUseHttps", useHttps);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Transcript.sdk("FlurryAgent.setCaptureUncaughtExceptions", capture);
	}

	/**
	 * Opens no session and sends nothing to Flurry; the call is only recorded.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Transcript.sdk("FlurryAgent.onStartSession", context, apiKey);
	}

	public static void onEndSession(Context context) {
		Transcript.sdk("FlurryAgent.onEndSession", context);
	}

	public static void logEvent(String eventName, boolean timed) {
		Transcript.sdk("FlurryAgent.logEvent", eventName, timed);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		Transcript.sdk("FlurryAgent.logEvent", eventName, parameters, timed);
	}

	public static void endTimedEvent(String eventName) {
		Transcript.sdk("FlurryAgent.endTimedEvent", eventName);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Transcript.sdk("FlurryAgent.onError", errorId, message, errorClass);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Transcript.sdk("FlurryAgent.onError", errorId, message, exception);
	}

	public static void setAge(int age) {
		Transcript.sdk("FlurryAgent.setAge", age);
	}

	public static void setGender(byte gender) {
		Transcript.sdk("FlurryAgent.setGender", gender);
	}

	public static void setUserId(String userId) {
		Transcript.sdk("FlurryAgent.setUserId", userId);
	}
}
