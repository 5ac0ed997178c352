/*
 * Walks the sign-in, registration, guest and profile flows of the app's WBNetController by typing
 * and clicking in Host scripts. It runs them against accounts and profiles seeded on the Host's
 * server. Each test seeds the server, starts the activity and drives the dialog in front. It then
 * checks dialogs, engine callbacks and server requests in the Transcript, along with controller
 * fields such as wbId, agoraGUID and profileName. WbLoginCompelete is expected at the end of a
 * login attempt whether it succeeds, fails, is reset or is refused.
 */
package com.obtelin.wbnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import standin.Host;
import standin.Scripted;

/** Sign-in, registration and profiles (jobs 2 to 12), through UE3JavaApp's WBNetController. */
public class AccountTest extends Scripted {
	static final String ANN = "ann@game.example";

	/**
	 * Reads a text view in the window in front, which is the top showing dialog or else the
	 * activity.
	 */
	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * True only if the view and every parent view are VISIBLE; this is how the tests tell whether
	 * a Next button is offered.
	 */
	private boolean shown(String id) {
		return Host.visible(host.view(id));
	}

	/** Registration from the login dialog up to the display name dialog. */
	private static final String[] REGISTER = { "click RegisterLink", "type CreateAccountEmailInputEmail " + ANN,
			"type CreateAccountConfirmEmail " + ANN, "click CreateAccountEmailNextButton", "wait", "type CreateAccountInputPassword secret12",
			"type CreateAccountConfirmPassword secret12", "click CreateAccountPasswordNextButton", "date 1990 5 17", "click CreateAccountDateNextButton",
			"click agreeToTermsCheckBoxButton", "click CreateAccountProNextButton", "wait" };

	@Test
	public void logInWithARegisteredAccount() throws Exception {
		String wbId = host.server.addAccount(ANN, "secret12");
		String guid = host.server.addProfile(wbId, "Ann");
		// The quoted empty word becomes an empty string argument, so no saved email is passed in.
		run("start", "call wbnet.spawnLoginDialog \"\"", "type LoginInputEmail " + ANN);
		assertFalse("Next waits for the password", shown("LoginNextButton"));
		run("type LoginInputPassword secret12");
		assertTrue(shown("LoginNextButton"));
		run("click LoginNextButton", "wait");

		has("engine <- WbLoginCompelete()");
		WBNetController wbnet = host.app.wbnet;
		assertTrue(wbnet.loggedIn());
		assertEquals(wbId, wbnet.wbId);
		assertEquals(guid, wbnet.agoraGUID);
		assertEquals("Ann", wbnet.profileName);
	}

	@Test
	public void wrongPasswordFailsTheLogIn() throws Exception {
		host.server.addAccount(ANN, "secret12");
		run("start", "call wbnet.spawnLoginDialog " + ANN, "type LoginInputPassword wrong99", "click LoginNextButton", "wait");
		// A wrong password shows the failure dialog, and the engine is still told the attempt has
		// ended.
		has("dialog: Log in failed. Check your email and password.  buttons: dlgok(OK)");
		has("engine <- WbLoginCompelete()");
		assertFalse(host.app.wbnet.loggedIn());
	}

	@Test
	public void registerANewAccount() throws Exception {
		run("start", "call wbnet.spawnLoginDialog saved@game.example", "click RegisterLink");
		// With an email saved on the device, registering first asks whether to make a new account
		// anyway.
		assertEquals("An account is saved on this device:\nsaved@game.example\nCreate a new account anyway?", text("CreateAccountWarningText"));
		run("click CreateAccountWarningNextButton");
		// Steps one to nine of REGISTER: both emails, email Next, wait, both passwords, password
		// Next, birth date and date Next. The terms step is done by hand so its links can be
		// followed.
		run(java.util.Arrays.copyOfRange(REGISTER, 1, 10));
		run("click readTermsOfServieceLink", "click readPrivacyPolicyLink");
		has("intent: android.intent.action.VIEW https://legal.example/terms");
		has("intent: android.intent.action.VIEW https://legal.example/privacy");
		run("click agreeToTermsCheckBoxButton", "click CreateAccountProNextButton", "wait");
		has("server <- AMS CreateAccount " + ANN);
		run("type enterdisplaynameWbidlessTextField Ann1990", "click enterdisplaynameWbidlessCreateButton", "wait");
		has("dialog: Welcome | Your display name is | Ann1990  buttons: SuccessConfirmButton(OK)");
		run("click SuccessConfirmButton", "wait");

		has("engine <- WbLoginCompelete()");
		assertTrue(host.app.wbnet.loggedIn());
		// In the server's account record, index 2 holds the newsletter choice and index 1 the
		// wbId, as these two checks read them.
		assertEquals("newsletter opt-in recorded", "true", host.server.account(ANN)[2]);
		assertEquals(host.server.account(ANN)[1], host.app.wbnet.wbId);
		assertEquals("Ann1990", host.server.profile(host.app.wbnet.agoraGUID).getString("name"));
	}

	@Test
	public void anEmailInUseReturnsToTheEmailDialog() throws Exception {
		host.server.addAccount(ANN, "secret12");
		run("start", "call wbnet.spawnLoginDialog \"\"");
		// Steps zero to four of REGISTER end with the wait on the email check, which the seeded
		// account fails.
		run(java.util.Arrays.copyOfRange(REGISTER, 0, 5));
		has("dialog: This email address is already in use.  buttons: dlgok(OK)");
		run("click dlgok");
		assertEquals("", text("CreateAccountEmailInputEmail"));
		// The email dialog is recorded twice, once at the start and once when OK sends the player
		// back, with the field cleared.
		assertTrue(lines("dialog: Create account: email").size() == 2);
	}

	@Test
	public void nextStaysHiddenForAnAgeUnderTheCountrysMinimum() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			Calendar birth = Calendar.getInstance();
			birth.add(Calendar.YEAR, -13);
			birth.add(Calendar.DAY_OF_MONTH, 1);
			// The date command takes a 1-based month, as %tm prints it, and the Host subtracts one
			// for DatePicker.
			run("start", "call wbnet.CreateAccountDate", String.format("date %tY %<tm %<td", birth));
			assertFalse("13 tomorrow is 12 today, under the US minimum of 13", shown("CreateAccountDateNextButton"));
			birth.add(Calendar.DAY_OF_MONTH, -1);
			run(String.format("date %tY %<tm %<td", birth));
			assertTrue("13 today", shown("CreateAccountDateNextButton"));
			Locale.setDefault(Locale.GERMANY);
			// January 1 fifteen years ago gives an age of fifteen on any day of the year, one
			// under the sixteen the German locale asks for.
			run("date " + (Calendar.getInstance().get(Calendar.YEAR) - 15) + " 1 1");
			assertFalse("Germany asks for 16", shown("CreateAccountDateNextButton"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void passwordAndEmailRules() {
		WBNetViewController_CreateAccountPassword password = WBNetViewController_CreateAccountPassword.GetDialogObject();
		assertTrue(password.isValidPassword("abc123"));
		// Thirty-two characters, the longest accepted; one more fails on the next line.
		assertTrue(password.isValidPassword("a1" + "x".repeat(30)));
		assertFalse("33 characters", password.isValidPassword("a1" + "x".repeat(31)));
		assertFalse("5 characters", password.isValidPassword("abc12"));
		assertFalse("no digit", password.isValidPassword("abcdef"));
		assertFalse("no letter", password.isValidPassword("123456"));
		assertFalse("a space", password.isValidPassword("abc 123"));
		assertFalse(password.isValidPassword(null));

		WBNetViewController_CreateAccountEmail email = WBNetViewController_CreateAccountEmail.GetDialogObject();
		assertTrue(email.isValidEmail("ann.lee+x@game.example"));
		// ann@game has no dot after the @ and is refused.
		assertFalse(email.isValidEmail("ann@game"));
		assertFalse(email.isValidEmail("ann game@example.com"));
	}

	@Test
	public void resetPasswordFromTheLoginDialog() throws Exception {
		host.server.addAccount(ANN, "secret12");
		run("start", "call wbnet.spawnLoginDialog " + ANN, "click LoginForgotPasswordLink");
		// The email from the login dialog is carried into the reset dialog.
		assertEquals(ANN, text("ResetPasswordEmail"));
		run("click ResetPasswordNextButton", "wait");
		// The sending dialog shows no buttons while the request runs.
		has("dialog: Sending password reset email…  buttons: ");
		has("server <- AMS ResetPassword " + ANN);
		has("engine <- WbLoginCompelete()");
	}

	@Test
	public void autoLoginWithEmailAndPassword() throws Exception {
		host.server.addProfile(host.server.addAccount(ANN, "secret12"), "Ann");
		run("start", "call wbnet.autoLogin " + ANN + " secret12", "wait");
		has("engine <- WbLoginCompelete()");
		has("server <- AMS GetSubscriptionInformation " + ANN);
		assertTrue(host.app.wbnet.loggedIn());
	}

	@Test
	public void autoLoginWithAWbId() throws Exception {
		String guid = host.server.addProfile("wb-7", "Ann");
		run("start", "call wbnet.autoLoginWithWBID \"\"");
		// An empty wbId gives false straight away; the true below is the later call's return,
		// since returned reads the last one recorded.
		returns("false");
		run("call wbnet.autoLoginWithWBID wb-7", "wait");
		returns("true");
		assertTrue(host.app.wbnet.loggedIn());
		assertEquals(guid, host.app.wbnet.agoraGUID);
	}

	@Test
	public void playAsGuestThenRegisterMovesTheGuestProfile() throws Exception {
		run("start", "call wbnet.processFakeAccount new", "wait", "type enterdisplaynameWbidlessTextField Guest77",
				"click enterdisplaynameWbidlessCreateButton", "wait", "click SuccessConfirmButton", "wait");
		WBNetController wbnet = host.app.wbnet;
		assertTrue(wbnet.fakeLoggedIn());
		// A guest is reported by fakeLoggedIn and given a generated wbId that begins fadeface-.
		assertTrue(wbnet.wbId.startsWith("fadeface-"));
		String guestProfile = wbnet.agoraGUID;

		run("call wbnet.spawnLoginDialog \"\"");
		run(REGISTER);
		assertTrue(wbnet.loggedIn());
		// Registering as a guest keeps the guest's profile guid and name, and the server profile
		// moves to the new wbId.
		assertEquals(guestProfile, wbnet.agoraGUID);
		assertEquals("Guest77", wbnet.profileName);
		assertEquals(wbnet.wbId, host.server.profile(guestProfile).getString("wb_id"));
	}

	@Test
	public void displayNameRules() throws Exception {
		host.server.addProfile("wb-9", "Taken1");
		run("start", "call wbnet.processFakeAccount new", "wait");
		String[][] cases = { { "Abcdefghijk", "The name is longer than 10 characters." }, { "TheJerk", "The name contains a word that is not allowed." },
				{ "ab_cd", "The character _ is not allowed." } };
		for (String[] c : cases) {
			// No wait runs between the click and the check, so these errors show without any
			// background work finishing.
			run("type enterdisplaynameWbidlessTextField " + c[0], "click enterdisplaynameWbidlessCreateButton");
			assertEquals(c[0], c[1], text("enterdisplaynameWbidlessErrorLabel"));
		}
		// taken1 differs from the seeded Taken1 only in case, yet it counts as taken.
		run("type enterdisplaynameWbidlessTextField taken1", "click enterdisplaynameWbidlessCreateButton", "wait");
		assertEquals("This name is already taken.", text("enterdisplaynameWbidlessErrorLabel"));
		assertTrue("the field opens again", host.view("enterdisplaynameWbidlessTextField").isEnabled());
		assertEquals("", host.app.wbnet.profileName);
	}

	@Test
	public void storeMemberData() throws Exception {
		String guid = host.server.addProfile("wb-7", "Ann");
		run("start", "call wbnet.hydraUpdateMemberHashTable stats coins=5000");
		// Before any login the update is refused with false.
		returns("false");
		// The map word has no spaces, so the Host keeps its inner quotes. When the parameter's map
		// values are Object or raw, the Host turns all-digit values into Integers; the motto stays
		// a string.
		run("call wbnet.autoLoginWithWBID wb-7", "wait", "call wbnet.hydraUpdateMemberHashTable stats coins=5000,rank=3,motto=say\"hi\"", "wait");
		returns("true");
		has("engine <- WbhydraUpdateMembersComplete(true)");
		assertEquals(5000, host.server.profile(guid).getJSONObject("stats").getInt("coins"));
		assertEquals("say\"hi\"", host.server.profile(guid).getJSONObject("stats").getString("motto"));
		assertEquals(3, host.server.profile(guid).getJSONObject("stats").getInt("rank"));
	}

	@Test
	public void fetchMembers() throws Exception {
		host.server.addProfile("wb-7", "Ann");
		String rival = host.server.addProfile("wb-8", "Rival");
		run("start", "call wbnet.autoLoginWithWBID wb-7", "wait", "call wbnet.hydraGetMembers " + rival, "wait");
		has("engine <- WbhydraGetMembersComplete(true, [{\"guid\":\"" + rival + "\",\"wb_id\":\"wb-8\",\"name\":\"Rival\"}])");
	}

	@Test
	public void hydraFailuresEndTheirRequests() throws Exception {
		host.server.addProfile("wb-7", "Ann");
		run("start", "call wbnet.autoLoginWithWBID wb-7", "wait");
		// The hydra address is read from this property, and port 1 makes each hydra request fail;
		// finally restores the server's address.
		System.setProperty("wbnet.hydra.url", "https://localhost:1/");
		try {
			run("call wbnet.hydraGetMembers guid-1", "wait", "call wbnet.hydraUpdateMemberHashTable stats coins=1", "wait", "call wbnet.autoLoginWithWBID wb-7", "wait");
		} finally {
			System.setProperty("wbnet.hydra.url", host.server.url() + "/");
		}
		has("engine <- WbhydraGetMembersComplete(false, )");
		has("engine <- WbhydraUpdateMembersComplete(false)");
		has("dialog: No network connection. Please try again later.  buttons: dlgok(OK)");
		// One WbLoginCompelete comes from the first login, the other from the failed second one.
		assertEquals("the failed login ends too", 2, lines("engine <- WbLoginCompelete()").size());
	}

	@Test
	public void aRefusedAccountCreationEndsTheRegistration() throws Exception {
		run("start", "call wbnet.spawnLoginDialog \"\"");
		// Steps zero to ten of REGISTER reach the agree box before the account is seeded, so the
		// email check passes but the final creation is refused.
		run(java.util.Arrays.copyOfRange(REGISTER, 0, 11));
		host.server.addAccount(ANN, "secret12");
		run("click CreateAccountProNextButton", "wait");
		has("dialog: No network connection. Please try again later.  buttons: dlgok(OK)");
		has("engine <- WbLoginCompelete()");
		assertTrue(lines("server <- AMS AuthenticateWbid").size() == 1);
	}

	@Test
	public void logoutAndAGuestKeptAsideWhenALoginIsAbandoned() throws Exception {
		host.server.addProfile("wb-7", "Ann");
		run("start", "call wbnet.autoLoginWithWBID wb-7", "wait", "call wbnet.logout", "call wbnet.loggedIn");
		returns("false");
		assertEquals("", host.app.wbnet.wbId);

		run("call wbnet.processFakeAccount new", "wait", "type enterdisplaynameWbidlessTextField Guest77", "click enterdisplaynameWbidlessCreateButton",
				"wait", "click SuccessConfirmButton", "wait");
		String guest = host.app.wbnet.wbId;
		// Opening the login dialog sets the guest aside, so fakeLoggedIn is false while the dialog
		// shows.
		run("call wbnet.spawnLoginDialog \"\"", "call wbnet.fakeLoggedIn");
		returns("false");
		final WBNetController wbnet = host.app.wbnet;
		final boolean[] guestWhenTold = { false };
		// This listener records what fakeLoggedIn says at the moment the engine is told, showing
		// the guest is restored before the callback rather than after it.
		wbnet.mListener = new WBNetlistener() {
			public void WbhydraGetMembersComplete(boolean success, String uids) {
			}

			public void WbhydraUpdateMembersComplete(boolean success) {
			}

			public void WbLoginCompelete() {
				guestWhenTold[0] = wbnet.fakeLoggedIn();
			}
		};
		run("click LoginCancel", "call wbnet.fakeLoggedIn");
		returns("true");
		assertTrue("the engine is told with the guest back", guestWhenTold[0]);
		assertEquals(guest, host.app.wbnet.wbId);
	}

	@Test
	public void accountViewAndTermsOfServiceDialogs() throws Exception {
		run("start", "call WBNetAccountViewController.init wb-7 guid-7");
		has("dialog: WB ID | Agora GUID | <Log>  buttons: ");
		// The R.string ids go in as decimal words, which the Host turns back into ints with
		// Integer.decode.
		run("call WBNetViewController_TermsOfService.init " + R.string.termsOfService_titleLabel + " " + R.string.termsOfService_url);
		has("dialog: Terms of Service | Loading…  buttons: closeButton");
		WebView page = (WebView) host.view("termsWebView");
		assertEquals("https://legal.example/terms", shadowOf(page).getLastLoadedUrl());
		android.app.Dialog terms = host.frontDialog();
		run("click closeButton");
		// closeButton dismisses the terms dialog.
		assertFalse(terms.isShowing());
	}
}
