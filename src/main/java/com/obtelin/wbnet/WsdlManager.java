package com.obtelin.wbnet;

import android.util.Log;

import java.util.HashMap;

/**
 * Starts AMS requests and routes each reply to the WBNetController, choosing the callback from the
 * current state.
 */
public class WsdlManager {

	public static final int WS_INVALID = -1;
	public static final int WS_NONE = 0;
	public static final int WS_AUTHENTICATING_EMAIL = 1;
	public static final int WS_AUTHENTICATING_ACCOUNT = 2;
	public static final int WS_RETRIEVING_SUBSCRIPTION = 3;
	public static final int WS_LOOKING_UP_WBID = 4;
	public static final int WS_CREATING_ACCOUNT = 5;
	public static final int WS_RESETTING_PASSWORD = 6;
	public static final int WS_OPT_IN_NEWSLETTER = 7;

	// Retain reference to controlling WBNetController (needed by many functions)
	WBNetController mWBNetController;

	// Initialize with reference to the calling controller, which receives the callbacks
	void initWithDelegate(WBNetController netController) {
		mWBNetController = netController;
	}

	/**
	 * Only one state is held at a time. Starting a request before the previous reply arrives
	 * replaces it, and that earlier reply is then routed as the newer request's.
	 */
	int state; // stores the current state taken from the states available

	/**
	 * Runs the AMS Authentication operation which verifies a users account credentials. An empty password
	 * authenticates the email only.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 * @param password
	 */
	boolean amsAuthenticate(String realm, String title, String uniqueId, String email, String password) {
		// An empty password selects email-only authentication. The password must not be null, or
		// this line throws.
		state = (password.equalsIgnoreCase("")) ? WS_AUTHENTICATING_EMAIL : WS_AUTHENTICATING_ACCOUNT;

		AmsAuthenticate amsAuthenticate = new AmsAuthenticate(this);
		amsAuthenticate.SetparamsData("", realm, email, email, password, title, uniqueId);
		amsAuthenticate.execute();
		// Every request method returns true right away; the outcome arrives only through
		// handleResponse.
		return true;
	}

	/**
	 * Runs the AMS LookupWBID operation which lookups for user id.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 * @param authenticationTicket
	 */
	boolean amsLookupWBID(String realm, String title, String uniqueId, String email, String authenticationTicket) {
		state = WS_LOOKING_UP_WBID;

		AmsLookupWBID amsLookupWBID = new AmsLookupWBID(this);
		amsLookupWBID.SetparamsData(authenticationTicket, realm, email, email, "", title, uniqueId);
		amsLookupWBID.execute();
		return true;
	}

	/**
	 * Runs the AMS CreateAccount operation which creates an user account.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 * @param password
	 * @param firstName
	 * @param lastName
	 * @param gender
	 * @param dateOfBirth
	 * @param primaryLanguage
	 * @param primaryPhone
	 * @param secondaryPhone
	 * @param address1
	 * @param country
	 * @param city
	 * @param state
	 * @param zip
	 */
	// runs account creation operation
	boolean amsCreateAccount(String realm, String title, String uniqueId, String email, String password,
			String firstName, String lastName, String gender, String dateOfBirth, String primaryLanguage,
			String primaryPhone, String secondaryPhone, String address1, String country, String city, String state,
			String zip) {

		// this is required because the state parameter hides the field.
		this.state = WS_CREATING_ACCOUNT;

		AmsCreateAccount amsCreateAccount = new AmsCreateAccount(this);
		amsCreateAccount.SetparamsData(realm, title, uniqueId, email, password, firstName, lastName, dateOfBirth,
				gender, primaryLanguage, primaryPhone, secondaryPhone, address1, country, city, state, zip, "", email);

		amsCreateAccount.execute();
		return true;
	}

	/**
	 * Runs the AMS SubscriptionService operation which gives information regarding users subscription.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 * @param authenticationTicket
	 */
	boolean amsGetSubscriptionInformation(String realm, String title, String uniqueId, String email,
			String authenticationTicket) {
		state = WS_RETRIEVING_SUBSCRIPTION;
		AmsGetSubscriptionInformation amsUserInfo = new AmsGetSubscriptionInformation(this);
		amsUserInfo.SetparamsData(realm, title, uniqueId, email, authenticationTicket);
		amsUserInfo.execute();
		
		return true;
	}

	/**
	 * Runs the Set optin information operation.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 * @param authenticationTicket
	 * @param optIn
	 */
	boolean amsSetOptIn(String realm, String title, String uniqueId, String email, String authenticationTicket,
			boolean optIn) {
		state = WS_OPT_IN_NEWSLETTER;
		AmsSetOptIn amsSetOptIn = new AmsSetOptIn(this);
		amsSetOptIn.SetparamsData(realm, email, email, title, uniqueId, authenticationTicket, optIn);
		amsSetOptIn.execute();
		return true;
	}

	/**
	 * runs reset password operation.
	 * 
	 * @param realm
	 * @param title
	 * @param uniqueId
	 * @param email
	 */
	boolean amsResetPassword(String realm, String title, String uniqueId, String email) {
		state = WS_RESETTING_PASSWORD;

		AmsResetPassword amsResetPassword = new AmsResetPassword(this);
		amsResetPassword.SetparamsData(realm, title, uniqueId, email);
		amsResetPassword.execute();
		return true;
	}

	// Switches through current program state and passes response to whichever delegate function is expecting it
	void handleResponse(Object response, boolean success) {
		Log.d("WsdlManager", ".handleResponse() response=" + response + "; success=" + success);
		boolean handled;
		// Each case resets state to WS_NONE before dispatching. A second reply for the same
		// request then lands in WS_NONE and is dropped.
		switch (this.state) {
		case WS_NONE:
			break;
		case WS_AUTHENTICATING_EMAIL:
			state = WS_NONE;
			handled = handleEmailAuthenticationResponse(response);
			if (handled)
				mWBNetController.emailAuthenticationComplete(success, (String) response);
			break;
		case WS_AUTHENTICATING_ACCOUNT:
			state = WS_NONE;
			handled = handleAuthenticationResponse(response);
			if (handled)
				mWBNetController.authenticationComplete(success, (String) response);
			break;
		case WS_RETRIEVING_SUBSCRIPTION:
			state = WS_NONE;
			handled = handleSubscriptionManagementResponse(response);
			// A subscription reply must be a HashMap. A missing AccountId, SubscriptionId or
			// WbidAccountId key is passed on as null.
			if (handled)
				mWBNetController.getSubscriptionInformationComplete(success,
						(String) ((HashMap) response).get("AccountId"),
						(String) ((HashMap) response).get("SubscriptionId"),
						(String) ((HashMap) response).get("WbidAccountId"));
			break;
		case WS_LOOKING_UP_WBID:
			state = WS_NONE;
			handled = handleAccountManagementResponse(response);
			break;
		case WS_CREATING_ACCOUNT:
			state = WS_NONE;
			handled = handleAccountManagementResponse(response);
			if (handled)
				mWBNetController.createAccountComplete(success);
			break;
		case WS_RESETTING_PASSWORD:
			state = WS_NONE;
			// Reset success is decided only by the reply being "1", ignoring case, and the success
			// flag is not used. A null reply throws.
			mWBNetController.resetPasswordComplete((((String) response).equalsIgnoreCase("1") ? true : false));
			break;
		case WS_OPT_IN_NEWSLETTER:
			state = WS_NONE;
			handled = handleSetOptInResponse(response);
			if (handled) {
				// If the controller's handler throws, it is called again with false, so the caller
				// still gets a failure result.
				try {
					mWBNetController.setOptInComplete(success);
				} catch (Exception e) {
					mWBNetController.setOptInComplete(false);
				}
			}
			break;
		default:
			break;
		}
	}

	// Functions to check the responses
	boolean handleAuthenticationResponse(Object data) {

		// These checks accept every reply. The opt-in check alone rejects null.
		return true;
	}

	boolean handleEmailAuthenticationResponse(Object data) {

		return true;
	}

	boolean handleSubscriptionManagementResponse(Object response) {

		return true;
	}

	boolean handleSetOptInResponse(Object response) {

		// A null reply means setOptInComplete is never called.
		return response != null;
	}

	boolean handleAccountManagementResponse(Object response) {

		return true;
	}

	public static final String hostName = System.getProperty("wbnet.ams.url", "https://accounts.example");

}
