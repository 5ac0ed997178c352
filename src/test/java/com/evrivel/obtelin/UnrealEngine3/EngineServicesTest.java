/*
 * Checks four services on the started app. HTTP runs against a local server, the app rater against
 * saved preferences and the network state, crash reports against dump files on external storage,
 * and GameCircle in Amazon mode. Robolectric shadows supply the device, while run, has, lines and
 * returns drive the script and check what it recorded.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Scripted;

/** HTTP requests, the app rater, crash dumps and GameCircle (jobs 18 and 22 to 24). */
public class EngineServicesTest extends Scripted {
	/**
	 * The expected rater dialog: title | message, then the positive, neutral and negative buttons,
	 * which Android numbers button1, button3 and button2.
	 */
	static final String RATER = "dialog: Rate us | Enjoying the game?  buttons: button1(Rate), button3(Later), button2(No)";

	@Test
	public void httpRequestsAnswerTheEngine() throws Exception {
		// Headers are Name=value pairs separated by ";" and split at the first "=", so X-Token=a=b
		// sends the value a=b. Each wait lets pending requests answer before the next group.
		run("start", "call http.ProcessRequest 7 hello POST ${server}/echo Accept=text/plain",
				"call http.ProcessRequest 8 \"\" GET ${server}/nothing Accept=text/plain", "wait",
				"call http.ProcessRequest 9 \"\" GET ${server}/echo Accept=text/html;X-Token=a=b", "wait",
				"call http.ProcessRequest 10 \"\" GET https://localhost:1/ Accept=text/plain", "wait",
				"call http.ProcessRequest 11 \"\" DELETE ${server}/echo Accept=text/plain", "call http.ProcessRequest 12 \"\" GET ${server}/echo \"\"", "wait");
		has("engine <- NativeCallback_FHttpResponseInit(7, false, 200, POST /echo {Accept=text/plain, Content-type=application/x-www-form-urlencoded} hello)");
		// A 404 sets hadError and passes the body through; an unreachable host gives hadError with
		// code 400 and no content.
		has("engine <- NativeCallback_FHttpResponseInit(8, true, 404, no such service)");
		has("engine <- NativeCallback_FHttpResponseInit(9, false, 200, GET /echo {Accept=text/html, X-token=a=b} )");
		has("engine <- NativeCallback_FHttpResponseInit(10, true, 400, )");
		has("engine <- NativeCallback_FHttpResponseInit(11, false, 200, DELETE /echo {Accept=text/plain} )");
		// An empty header string sends no headers, so only the start of the line is checked.
		assertEquals("no headers", 1, lines("engine <- NativeCallback_FHttpResponseInit(12, false, 200, GET /echo").size());
	}

	private void ask() throws Exception {
		run("call appRater.SetTexts \"Rate us\" \"Enjoying the game?\" Rate Later No", "call appRater.SignificantEvent");
	}

	@Test
	public void appRaterAsksAndRateOpensTheStorePage() throws Exception {
		run("start");
		ask();
		has(RATER);
		run("click button1");
		has("intent: android.intent.action.VIEW market://details?id=com.wb.wwe.brawler2014");
		ask();
		// After Rate, the rater does not ask again, so the dialog count stays at 1.
		assertEquals(1, lines("dialog: Rate us").size());
	}

	/** Moves the last ask back by eight days. */
	private void aWeekLater() {
		SharedPreferences prefs = host.app.getPreferences(Context.MODE_PRIVATE);
		// Subtracting eight days from AppRaterRemindAskTime puts the last ask beyond the one-week
		// wait.
		prefs.edit().putLong("AppRaterRemindAskTime", prefs.getLong("AppRaterRemindAskTime", 0) - 8 * DateUtils.DAY_IN_MILLIS).commit();
	}

	@Test
	public void appRaterAsksOnceAWeekPerVersionWithANetwork() throws Exception {
		run("start");
		ask();
		run("click button3");
		ask();
		assertEquals("Later waits a week", 1, lines("dialog: Rate us").size());
		aWeekLater();
		ask();
		assertEquals(2, lines("dialog: Rate us").size());

		run("click button2");
		aWeekLater();
		ask();
		assertEquals("No suspends this version", 2, lines("dialog: Rate us").size());
		// A suspended version that differs from the app's version lifts the No suspension, as an
		// update would.
		host.app.getPreferences(Context.MODE_PRIVATE).edit().putString("AppRaterSuspendedVersion", "0.9").commit();
		ask();
		assertEquals("a new version asks again", 3, lines("dialog: Rate us").size());

		run("click button3");
		aWeekLater();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected, so the rater stays silent even though the week has
		// passed.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(),
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		ask();
		assertEquals("no network, no ask", 3, lines("dialog: Rate us").size());
	}

	@Test
	public void aCrashDumpIsReportedThenDeleted() throws Exception {
		run("put WWEImmortals/dump/crash1.dmp \"Fighter|punch|Fighter.cpp|42\\nArena|tick|Arena.cpp|7\"", "start", "wait",
				"call DumpManager.GetDialogResult");
		// 1 means a dump was found at start. After getBacktrace reports and deletes it, the next
		// start finds none and gives 0.
		returns("1");
		run("call DumpManager.getBacktrace", "wait");
		// Each frame line class|function|file|line becomes one stack element; e.g.
		// Fighter|punch|Fighter.cpp|42 becomes Fighter.punch(Fighter.cpp:42).
		has("sdk: FlurryAgent.onError(NativeCrash, Crash, java.lang.Throwable: NativeCrash [Fighter.punch(Fighter.cpp:42), Arena.tick(Arena.cpp:7)])");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "WWEImmortals/dump/crash1.dmp").exists());

		run("start", "wait", "call DumpManager.GetDialogResult");
		returns("0");
	}

	@Test
	public void anOutdatedOrMissingWalkerIsCopiedAgain() throws Exception {
		String dump = "put WWEImmortals/dump/crash1.dmp \"Fighter|punch|Fighter.cpp|42\"";
		String frames = "sdk: FlurryAgent.onError(NativeCrash, Crash, java.lang.Throwable: NativeCrash [Fighter.punch(Fighter.cpp:42)])";
		run(dump, "start", "wait");
		File walker = host.app.getFileStreamPath("minidump_stackwalk");
		// A stub walker and a stored version of 0 make the next start copy the real walker again;
		// the reported frames show that the real one ran.
		java.nio.file.Files.write(walker.toPath(), "#!/bin/sh\n".getBytes());
		host.app.getSharedPreferences("DumpManager", Context.MODE_PRIVATE).edit().putInt("version", 0).commit();
		run(dump, "start", "wait", "call DumpManager.getBacktrace", "wait");
		assertEquals("a new app version replaces the walker", 1, lines(frames).size());

		assertTrue(walker.delete());
		run(dump, "start", "wait", "call DumpManager.getBacktrace", "wait");
		assertEquals("a missing walker is copied", 2, lines(frames).size());
	}

	@Test
	public void flurryProcessorReadsLabelledFrames() {
		DumpManager.FlurryProcessor frames = DumpManager.instance().new FlurryProcessor();
		// Only labelled lines with four fields become frames, so the thread header and the
		// three-field line add nothing.
		assertTrue(frames.process("[immortals stack trace]::Fighter|punch|Fighter.cpp|42"));
		frames.process("Thread 0 (crashed)");
		frames.process("[immortals stack trace]::Fighter|punch|42");
		frames.endProcess();
		has("sdk: FlurryAgent.onError(NativeCrash, Crash, java.lang.Throwable: NativeCrash [Fighter.punch(Fighter.cpp:42)])");
		try {
			// A non-numeric line number throws NumberFormatException out of process.
			frames.process("[immortals stack trace]::Fighter|punch|Fighter.cpp|forty");
			fail("a line number must be a number");
		} catch (NumberFormatException expected) {
			// the reader thread stops there
		}
	}

	@Test
	public void gameCircleAchievementsAndCloudSaves() throws Exception {
		// Unlocking sends full progress, 100.0, and the overlay lists the achievement.
		run("start amazon", "wait", "call serviceAmazon.unlockAchievement ACH_FIRST_WIN", "call serviceAmazon.showAchievements");
		has("sdk: GameCircle.updateProgress(ACH_FIRST_WIN, 100.0)");
		has("sdk: GameCircle.showAchievementsOverlay({ACH_FIRST_WIN=100.0})");
		run("call mSaveGame.unionWith hero=cena", "call serviceAmazon.WriteCloudDocument");
		returns("true");

		// ReadCloudDocument merges the cloud save into the local entries instead of replacing
		// them, so toBytes lists both: the saved entry, then the new one, in sorted order.
		run("start amazon", "wait", "call mSaveGame.unionWith level=2", "call serviceAmazon.ReadCloudDocument");
		returns("true");
		run("call mSaveGame.toBytes");
		returns("hero=cena\nlevel=2");
	}
}
