/*
 * Runs the login and account flow for an Android activity. Dialog callbacks and the auto-login
 * entry points send requests through WsdlManager (authenticate, create account, subscription,
 * opt-in, password reset) and AgoraHydraManager (get or create an account for a WB ID, update a
 * member). Those managers report back through the completion methods here. WS_State records the
 * step in progress and decides how the shared callbacks react. A full login goes authenticate,
 * then subscription information, an optional wb_id update for a fake account, opt-in for a new
 * account, the Agora account lookup, and finally completeLoginProcess, which notifies the
 * listener.
 */
package com.obtelin.wbnet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class WBNetController 
{
	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * The context must be an Activity that implements WBNetlistener, or the casts throw
	 * ClassCastException. Both managers get this controller as their delegate so that their
	 * results reach the completion methods below.
	 */
	public WBNetController(Context argContext)
	{
		mainContext = argContext;
		mainActivity = (Activity) mainContext;
		mListener  = (WBNetlistener) mainActivity;
	    mWsdlManager = new WsdlManager();
	    mWsdlManager.initWithDelegate(this);
	    
	    mAgoraHydraManager = new AgoraHydraManager();
	    mAgoraHydraManager.initWithDelegate(this);
	}

	// DelegateBase
	public void onAcceptClickedWithViewemail(String email, String passwd)
	{
		// One accept callback serves three dialogs, so the current state picks the request to
		// send. Any other state ignores the click.
		switch(WS_State)
		{
		case WS_AMS_AUTHENTICATING_EMAIL:
			{
				StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_checkingEmailAddress);
				// Only the email is kept for the address check, because no account exists yet to
				// need a password.
				this.email = email;
				mWsdlManager.amsAuthenticate(realm, title, uniqueId, email,passwd);
			}
			break;
		case WS_AMS_AUTHENTICATING_ACCOUNT:
			{
				StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_loggingIn);
				this.email = email;
				this.password = passwd;
				mWsdlManager.amsAuthenticate(realm, title, uniqueId, email,passwd);
			}
			break;
		case WS_AMS_CREATING_ACCOUNT:
			{
				StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_creatingAccount);
				String holder = "wbnet";
				// The same "wbnet" string fills each of the twelve arguments after the password.
				mWsdlManager.amsCreateAccount(realm, title, uniqueId, email,passwd,holder,holder,holder,holder,holder,holder,holder,holder,holder,holder,holder, holder);
			}
			break;
		default:
			break;
			
		}
		
	}

	public void onCancelClickedWithView()
	{
		// Clearing the state before completeLoginProcess means no pending AMS result is acted on
		// as part of this flow. completeLoginProcess then restores any backed-up fake account or
		// clears the session.
		WS_State = WS_NONE;
		completeLoginProcess();
	}

	public void onCancelClickedReturnLogin()
	{
		spawnLoginDialog("");
	}

	public void onResetPasswordClickedWithView(String email)
	{
		StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_sendingPasswordRequestEmail);
		resetPassword(email);
		// The login flow ends at once. The status message stays up until resetPasswordComplete
		// closes it.
		completeLoginProcess();
	}
	
	//UI spinner
	public void createSpinnerUI()
	{
		
	}

	public void removeSpinnerUI()
	{
		
	}

	
	
	public void setWBRealm(String WBRealm)
	{
	}

	public void setWBTitle(String WBTitle)
	{
	}

	public void setWBPlatformId(String WBPlatformId)
	{
	}

	public void setWBBlowfishKey(String WBBlowfishKey)
	{
	}
	
	
	public boolean autoLogin(final String email, final String password)
	{
		// Runs before the email assignment, because logout sets email to null. It also stops a
		// stale wbId or agoraGUID from making loggedIn() true.
		logout();
		// Kept for the subscription and opt-in requests that follow the authentication.
		this.email = email;

		// With this set, getAccountComplete logs out instead of opening the display-name dialog
		// when the name is missing or invalid.
		autoLoginFlag = true;
		// Authenticate the email address and the account.
		mainActivity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				// The state is set only when the request was started, yet the method still returns
				// true.
				if (mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, password))

				{
					// Setup the state.
					WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
				}
			}
		});

		return true;
	}

	public boolean autoLoginWithWBID(final String wbId)
	{
		// The flag is set even when the ID is empty and the method returns false.
		autoLoginFlag = true;
		if (wbId.length()>0)
		{
			logout();

			// Assign the WBID.
			this.wbId = wbId;
			
			// Execute on the main thread.
			mainActivity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					// Setting this before the request lets getAccountComplete create a new Agora
					// account if the lookup fails.
					WBNetController.this.WS_State = WS_AGORA_GETTING_ACCOUNT;
					mAgoraHydraManager.getAccountForWBID(WBNetController.this.wbId, WBNetController.this.platformId, WBNetController.this.blowfishKey);
				}
			});
			return true;
		}
		return false;
	}

	public void processFakeAccount(String action)
	{
		// Any action other than "new" only clears this flag.
		newAccount = false;
		
		if("new".equals(action))
		{
			
			if(isNetworkAvailable(mainContext))
			{	
				// The UUID string has 36 characters, so 28 remain after substring(8), starting
				// with '-'. The prefix brings the ID back to 36 characters. The "fadeface" prefix
				// marks a fake account for loggedIn, fakeLoggedIn and logout.
				wbId = "fadeface" + generateFakeWBID();
				autoLoginFlag = false;				
				mainActivity.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						WBNetController.this.WS_State = WS_AGORA_GETTING_ACCOUNT;
						mAgoraHydraManager.getAccountForWBID(WBNetController.this.wbId, WBNetController.this.platformId, WBNetController.this.blowfishKey);
					}
				});
			}
			else
			{
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.noNetworkConnection);
					}
				});
				completeLoginProcess();
			}
		}
	}
	
	/**
	 * agoraGUIDBackup becomes null while the other two become empty strings.
	 * getSubscriptionInformationComplete treats both as "no backup".
	 */
	private void cleanFakeBackupData()
	{
		wbIdBackup = "";
		agoraGUIDBackup = null;
		profileNameBackup = "";
	}
	
	private String generateFakeWBID()
	{
		return UUID.randomUUID().toString().substring(8); // drop the first 8 characters of the UUID
	}
	
	/**
	 * Submits the email and password already stored in the fields by the earlier dialog steps.
	 */
	public void CreateAccount()
	{
		WS_State = WS_AMS_CREATING_ACCOUNT;
		onAcceptClickedWithViewemail(email, password); 
	}
	
	/**
	 * Does nothing until a dialog has been created on the UI thread.
	 */
	public void showCurrentDialog()
	{
		if(currentDialog != null)
		{
			currentDialog.ShowDialog();
		}
	}
	
	public void hideCurrentDialog()
	{
		if(currentDialog != null)
		{
			currentDialog.HideDialog();
		}
	}
	
	public boolean spawnLoginDialog(final String defaultEmail)
	{
		
		
		// Stays true until completeLoginProcess, so onScreenUnLock can reopen this dialog.
		loginInProcess = true;
		 // Clear the saved information.
		logout();

		// Only a non-empty address replaces the remembered one, so null or "" keeps the previous
		// email.
		if (defaultEmail != null && !defaultEmail.isEmpty())
		{
			currentPlayerSaveEmail = defaultEmail;
		}
              
		if(isNetworkAvailable(mainContext))
		{
			autoLoginFlag = false;
			newAccount = false;
			//spawn the login dialog.
			WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
			// Show the login dialog.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("DEB", "In_UI__Thread___WBNetController__WBNetViewController_Login__");
					// currentDialog is assigned later on the UI thread. Code that runs before this
					// still sees the previous dialog.
					currentDialog = WBNetViewController_Login.GetDialogObject();
					currentDialog.init(WBNetController.this, mainContext, currentPlayerSaveEmail);
				}
				});
		}
		else
		{
			mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.noNetworkConnection);
					}
				});

			completeLoginProcess();
		}
		
		return true;
	}
	
	public boolean ResetPassword(final WBNetViewController_Login  delegateController,final String email)
	{
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_ResetPassword.GetResetPasswordDialogObject();
				// The reset dialog reports to the login dialog controller, not to this object.
				// WS_State is left unchanged.
				currentDialog.init(delegateController, mainContext, email);
			}
		});
		return true;
	}

	public boolean RegisterAccount()
	{
		// Without a remembered address the flow starts at the email step. Otherwise a warning
		// dialog comes first.
		if ((currentPlayerSaveEmail ==null) || (currentPlayerSaveEmail.equals("")))
		{
			CreateAccountEmail();
		}
		else
		{
			NewAccountWarning();
		}

		return true;

	}

	public boolean CreateAccountEmail()
	{
		// In this state, accept from the email dialog authenticates the address to learn whether
		// it is already registered.
		WS_State = WS_AMS_AUTHENTICATING_EMAIL;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_CreateAccountEmail.GetDialogObject();
				currentDialog.init(WBNetController.this, mainContext);
			}
		});
		return true;
	}

	public boolean CreateAccountPassword()
	{
		// onAcceptClickedWithViewemail has no case for this state. CreateAccount switches to
		// WS_AMS_CREATING_ACCOUNT before it submits.
		WS_State = WS_AMS_CREATING_ACCOUNT_PASSWORD;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_CreateAccountPassword.GetDialogObject();
				currentDialog.init(WBNetController.this, mainContext);
			}
		});
		return true;
	}

	public boolean CreateAccountDate()
	{
		WS_State = WS_AMS_CREATING_ACCOUNT_DATE;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_CreateAccountDate.GetDialogObject();
				currentDialog.init(WBNetController.this, mainContext);
			}
		});
		return true;
	}

	public boolean CreateAccountTOS()
	{
		WS_State = WS_AMS_CREATING_ACCOUNT_IN_TOS;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_CreateAccountTOS.GetDialogObject();
				currentDialog.init(WBNetController.this, mainContext);
			}
		});
		return true;
	}

	public boolean NewAccountWarning()
	{
		WS_State = WS_AMS_NEW_ACCOUNT_WARNING;
		mainActivity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			currentDialog = WBNetViewController_CreateAccountWorning.GetDialogObject();
			currentDialog.init(WBNetController.this, mainContext, currentPlayerSaveEmail);
			}
		});
		return true;
	}

	public void EnterDisplayNameDialog()
	{
		EnterDisplayNameDialog(true);
	}

	/**
	 * isValidName is false when getAccountComplete rejected the stored name. In
	 * WS_AGORA_EnterDisplayName, updateMemberComplete treats the next update result as the name
	 * change.
	 */
	public void EnterDisplayNameDialog(final boolean isValidName)
	{
		WS_State = WS_AGORA_EnterDisplayName;

		// Show the display name entering dialog.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_EnterDisplayName.GetEnterDisplayNameObject(isValidName);
				currentDialog.init(WBNetController.this, mainContext);
			}
			});
	}

	public void SuccessDialog()
	{
		WS_State = WS_AGORA_SUCCESS;

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_Success.GetSuccessObject();
				currentDialog.init(WBNetController.this, mainContext);
			}
			});
	}

	public boolean resetPassword(String email)
	{
		WS_State = WS_AMS_RESET_PASSWORD;
		// The result returns through resetPasswordComplete.
		mWsdlManager.amsResetPassword(realm, title, uniqueId, email);
		return true;
	}

	/**
	 * A real login needs a non-empty WB ID without the "fakeface"-style "fadeface" prefix, and an
	 * Agora session. A fake account satisfies fakeLoggedIn instead.
	 */
	public boolean loggedIn()
	{
		// It is logged-in if we have a WBID and we are agora logged-in.
		return wbId!=null && !wbId.startsWith("fadeface") && !wbId.isEmpty()&& agoraLoggedIn();
	}
	
	public boolean fakeLoggedIn()
	{
		return wbId!=null && wbId.startsWith("fadeface") && agoraLoggedIn();
	}

	private boolean agoraLoggedIn()
	{
		// profileName is never null here, because logout and the field initializer use "".
		return agoraGUID!=null && agoraGUID.length()!=0 && !profileName.equals("");
	}
	
	// logout the account and clear the response data.
	public void logout()
	{
		// Only a fake account is backed up. A real account's data is simply dropped, and an older
		// fake backup stays in place.
		if(wbId != null && wbId.startsWith("fadeface")){
			wbIdBackup = wbId;
			agoraGUIDBackup = agoraGUID;
			profileNameBackup = profileName;
		}
		wbId = "";
		agoraGUID = null;
		profileName = ""; //don't set it to nill to avoid on to many NULL pointer checks.
		email = null;
	}

	public String GetEncryptDictionary(HashMap<String, String> attributeDictionary)
	{
		// Encodes the map with the configured blowfishKey.
		return Blowfish.encodeValue(attributeDictionary, blowfishKey);
	}

	
	public boolean hydraUpdateMemberHashTable(final String member, final HashMap<String, Object> attributeDictionary){
		// Fake and logged-out sessions get false and no request. A result, when there is one,
		// comes back through hydraUpdateMemberHashTableComplete.
		if (loggedIn())
		{
			mAgoraHydraManager.hydraUpdateMemberHashTable(member, wbId, agoraGUID, platformId, blowfishKey, attributeDictionary);
			return true;
		}

		return false;
	}

	public boolean hydraGetMembers(final ArrayList<String> members)
	{
		// Same rule as above. The result arrives through hydraGetMembersComplete.
		if (loggedIn())
		{
			mAgoraHydraManager.hydraGetMembers(members, wbId, agoraGUID, platformId, blowfishKey);
			return true;
		}
		return false;
	}

	
	
	public void emailAuthenticationComplete(boolean success, final String response) 
	{
		// success is not used. The response text decides the next step.
		WS_State = WS_NONE;
		StatusDialog.closeDialog();
		// "was not found" means the address is free, so account creation moves to the password
		// step.
		if(response.contains("was not found"))
		{
			CreateAccountPassword();
		}
		else
		{
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					int failureReason;
					// "Authentication failure" means the address exists, so it is reported as in
					// use. Any other text is shown as a timeout.
					if(response.contains("Authentication failure"))
					{
						failureReason = R.string.popupMessage_emailAlreadyInUse;
					}
					else
					{
						failureReason = R.string.timeout;
					}

					
					// The static reference is assigned before showing, so the message dialog can
					// reach this controller.
					MessageDialog.mNetController = WBNetController.this;
					MessageDialog.showMessage(mainContext, failureReason);
					}
			});
		}
	}

	
	public void authenticationComplete(boolean success, String authenticationTicket)
	{

		if (success)
		{
			this.authenticationTicket = authenticationTicket;
			// Uses the email field, which must already be set, as autoLogin and the accept handler
			// do.
			mWsdlManager.amsGetSubscriptionInformation(realm, title, uniqueId, email, authenticationTicket); 
		}
		else
		{
			Log.e("______Logging_____Failed______", "______Logging_____Failed______");
			StatusDialog.closeDialog();
			// Show the login failed message.
			mainActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}
				});
					
			// Also reached with a null ticket when the subscription lookup fails.
			completeLoginProcess();
		}
	}

	public void getSubscriptionInformationComplete(boolean success, String accountId,String subscriptionId, String newWbId)
	{
		if (!success)
		{
			// Without the subscription there is no WB ID, so the login fails as a refused one does.
			authenticationComplete(false, null);
			return;
		}
		// Replaces the fake ID, if any, with the one returned for the real account.
		wbId = newWbId;
		
		// We are in the new account registration and we currently have a fake wbId, so we need to update the account with the wbID.
		if (newAccount && success && wbIdBackup!=null && !wbIdBackup.equals("") && agoraGUIDBackup!=null && !agoraGUIDBackup.equals("") && profileNameBackup!=null && !profileNameBackup.equals(""))
		{
			// Setup the state.
			WS_State = WS_AGORA_UPDATING_WBID;
			//Updating the wbId as ended up with with a fakeface
			HashMap<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("wb_id", wbId);
			// Renames the backed-up fake Agora member to the real wb_id. For example, after
			// registering from a fake session, spawnLoginDialog's logout saved the "fadeface…" ID,
			// and here that member gets the new ID. updateMemberComplete continues the chain.
			mAgoraHydraManager.hydraUpdateMember(wbIdBackup, agoraGUIDBackup, platformId, blowfishKey, attributes);
		}
		else
		{
			getSubscriptionInformationCompleteAfterWbIdUpdate(success);
		}
	}

	public void getSubscriptionInformationCompleteAfterWbIdUpdate(boolean success)
	{
		// Only new accounts send the opt-in, carrying OptInNewsletter. Others go straight to the
		// Agora lookup.
		if (success && newAccount)
		{
			// Set the OptIn
			mWsdlManager.amsSetOptIn(realm, title, uniqueId, email, authenticationTicket, OptInNewsletter);
		}
		else
		{
			//Otherwise get the agora account
			setOptInComplete(success);
		}
	}

	/**
	 * success is not used. If getAccountForWBID returns false the state stays unchanged and
	 * nothing further runs here.
	 */
	public void setOptInComplete(boolean success)
	{
		// Get the agora account.
		if (mAgoraHydraManager.getAccountForWBID(wbId, platformId, blowfishKey))
		{
			// Setup the state.
			WS_State = WS_AGORA_GETTING_ACCOUNT;
		}
	}

	public void createAccountComplete(boolean success)
	{
		if (success)
		{
			// Marks the account as new so the subscription step can rename a fake member and send
			// the opt-in.
			newAccount = true;
			// Re-authenticates with the email and password fields, so the new account goes through
			// the normal login chain.
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email,password);
		}
		else
		{
			StatusDialog.closeDialog();
			DisplayNoConnectionMessage();
			completeLoginProcess();
		}
	}

	public void resetPasswordComplete(boolean success)
	{
		// The result is not used. This only closes the status message.
		StatusDialog.closeDialog();
	}
	
	//Agora

	public void getAccountComplete(boolean success, Object AGuid)
	{
		if (!success)
		{
			// A failed lookup creates the account and moves to WS_AGORA_CREATING_ACCOUNT. A second
			// failure in that state ends the flow with a no-connection message. In any other state
			// a failure is ignored.
			if(WS_State == WS_AGORA_GETTING_ACCOUNT){
				// The wbId doesn't exist yet, so create a new Agora account.
				mAgoraHydraManager.createAccountForWBID(wbId, platformId, blowfishKey);
				WS_State = WS_AGORA_CREATING_ACCOUNT;
			}
			else if(WS_State == WS_AGORA_CREATING_ACCOUNT){
				logout();
				 //Close the WBNet frontend
				StatusDialog.closeDialog();
				
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.noNetworkConnection);
					}
					
				});
				completeLoginProcess();
			}
		}	
		else 
		{	
			// The response holds the GUID and the name separated by ",;". For example, "abc,;Sam"
			// gives agoraGUID "abc" and profileName "Sam". With no separator, profileName keeps
			// its current value.
			String res [] =((String)AGuid).split(",;");
			// Save the data.
			agoraGUID = res[0];
			if(res.length > 1){
				profileName = res[1];
			}
				
			// If we didn't have a profile name, bring up the "Enter your name here" dialog.
			if (profileName.equals("") && !agoraGUID.equals(""))
			{
				// Enter display name.
				//check if we have an auto login situation.
				if (!autoLoginFlag)
				{
					StatusDialog.closeDialog();
					EnterDisplayNameDialog();
				}
				else
				{
					logout();
					// Close the loading dialog
					StatusDialog.closeDialog();
				}
			}
			else 
			{
				//Check for invalid characters in the profile name
				if(profileName.indexOf("\"") != -1 || profileName.indexOf("\\") != -1 || profileName.indexOf("~" ) != -1 
						|| profileName.indexOf("`") != -1 || profileName.indexOf("|") != -1 || profileName.indexOf("{") != -1  || profileName.indexOf("}") != -1
						|| profileName.indexOf("=") != -1 || profileName.indexOf("^") != -1 || profileName.indexOf("[") != -1 || profileName.indexOf("]") != -1
						|| !profileName.matches("[\\x20-\\x7F]*")){
					// The profile name contains invalid characters, so it has to be re-entered.
					if(!autoLoginFlag)
					{
						StatusDialog.closeDialog();
						EnterDisplayNameDialog(false);
					}
					else
					{
						logout();
						// Close the loading dialog
						StatusDialog.closeDialog();
					}
				}
				else
				{
					// Notifies the listener before the loading dialog closes.
					completeLoginProcess();
					// Close the loading dialog
					StatusDialog.closeDialog();
				}
				
			}
		}
	}
	
	public void onContinueClickedWithDisplayName(String profileName)
	{
		// Assemble the update member list.
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		// Logs the requested name to the debug log.
		Log.d("devagora","DisplayName: "  + profileName);
	
		attributeDictionary.put("name", profileName);

		// Set before the request starts, so that updateMemberComplete, which clears it again on
		// failure, always comes after it.
		this.profileName = profileName;
		// Update the account information.
		mAgoraHydraManager.hydraUpdateMember(wbId, agoraGUID, platformId, blowfishKey, attributeDictionary);
	}

	// Hydra callbacks.
	public void createAccountComplete(boolean success, String agoraGUID)
	{
		// Do nothing.
	}

	public void updateMemberComplete(boolean success, String response)
	{
		// The state tells a wb_id rename apart from a display-name change. Results in any other
		// state are ignored.
		switch(WS_State)
		{
		case WS_AGORA_UPDATING_WBID:
			if(success)
			{
				// Call subscription information complete again.
				getSubscriptionInformationCompleteAfterWbIdUpdate(success);
				// Clearing the backup after a successful rename stops completeLoginProcess from
				// restoring the fake account.
				cleanFakeBackupData();
			}
			else
			{
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.noNetworkConnection);
					}
					
				});
				// agoraGUID is still null from logout, so the session is not logged in.
				// completeLoginProcess clears it and restores the backed-up fake account.
				completeLoginProcess();
			}
			break;
		case WS_AGORA_EnterDisplayName:
			// currentDialog is cast on the assumption that it is still the display-name dialog.
			if(!success)
			{
				//re-enter display name
				profileName = "";
				((WBNetViewController_EnterDisplayName)(currentDialog)).updateNameFailed();
			}else
			{
				// Close the enter name display dialog.
				((WBNetViewController_EnterDisplayName)(currentDialog)).CloseDialog();
				// Opens the success dialog after the name dialog closes.
				SuccessDialog();
			}
			break;
		}
	}

	public void completeLoginProcess()
	{           
		loginInProcess = false;
		//If we didn't log in successfully, then just make sure we clear the data to be safe.
		if (!loggedIn() && !fakeLoggedIn())
		{
			logout();
		}
		
		// Used in the case when: user is logged in with fake account, select the Register account option on the main menu and hits Cancel. 
		if (!loggedIn() && (wbIdBackup!=null && wbIdBackup.startsWith("fadeface")))
		{
			// For example, a fake user opens the login dialog and cancels. spawnLoginDialog's
			// logout saved the fake ID and the cancel clears the session. The fake ID, GUID and
			// name are then copied back here.
			wbId = wbIdBackup;
			agoraGUID = agoraGUIDBackup;
			profileName = profileNameBackup;
		}
		// Backups are always cleared here, so a restore happens at most once per login flow.
		cleanFakeBackupData();

		// Notify the listener that the login process has finished, with the session it ends in.
		mListener.WbLoginCompelete();
	}
	
	public void hydraUpdateMemberHashTableComplete(boolean success)
	{
		// Passes the result to the listener unchanged.
		mListener.WbhydraUpdateMembersComplete(success);
	}
	public void hydraGetMembersComplete(boolean success, String response)
	{
		// Passes the result and response to the listener unchanged.
		mListener.WbhydraGetMembersComplete(success, response);
	}
	public void DisplayNoConnectionMessage()
	{
		// Shows the message on the UI thread.
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MessageDialog.showMessage(mainContext, R.string.noNetworkConnection);
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager the method returns false.
		if (connectivityManager != null) {
			// Suppress the deprecated call here
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				@SuppressWarnings("deprecation")
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				for (NetworkInfo netInfo : info) {
					if (isNetworkStatConnected(netInfo))
						return true;
				}
			}
			else // check for connectivity in version >= LOLLIPOP
			{
				Network[] networks = connectivityManager.getAllNetworks();
				NetworkInfo info;
				for (Network mNetwork : networks) {
					info = connectivityManager.getNetworkInfo(mNetwork);
					if (isNetworkStatConnected(info))
						return true;
				}
			}
		}
		return false;
	}

	private static boolean isNetworkStatConnected(NetworkInfo networkInfo) {
		// Only CONNECTED counts. CONNECTING and the other states are false.
		if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}

	public void onScreenUnLock() {
		// Reopens the login dialog only while a flow started by spawnLoginDialog is unfinished.
		// This logs out again and reuses the remembered email.
		if (loginInProcess)
			spawnLoginDialog(currentPlayerSaveEmail);
	}

//******* variables

public String wbId;
/**
 * Null when logged out. Together with a non-empty profileName it is what agoraLoggedIn checks.
 */
public String agoraGUID;
/**
 * Sent with the opt-in request for new accounts only.
 */
public boolean OptInNewsletter = true;
/**
 * Set by authenticationComplete and reused for the opt-in request.
 */
public String authenticationTicket;
public long logintime;

/**
 * Values for WS_State. WS_INVALID is the starting value, before any flow has run.
 */
public static final int WS_INVALID = -1;
public static final int WS_NONE =0;
public static final int WS_AMS_AUTHENTICATING_EMAIL = 1;
public static final int WS_AMS_AUTHENTICATING_ACCOUNT = 2;
public static final int WS_AMS_CREATING_ACCOUNT = 3;
public static final int WS_AMS_GETTING_SUBSCRIPTION = 4;
public static final int WS_AMS_RESET_PASSWORD = 5;
public static final int WS_AGORA_GETTING_ACCOUNT = 6;
public static final int WS_AGORA_CREATING_ACCOUNT = 7;
public static final int WS_AGORA_UPDATING_WBID = 8;
public static final int WS_AGORA_GETTING_MEMBERS = 9;
public static final int WS_AMS_LOGIN = 10;
public static final int WS_AMS_CREATING_ACCOUNT_EMAIL = 11;
public static final int WS_AMS_CREATING_ACCOUNT_PASSWORD = 12;
public static final int WS_AMS_CREATING_ACCOUNT_DATE = 13;
public static final int WS_AMS_CREATING_ACCOUNT_IN_TOS = 14;
public static final int WS_AMS_NEW_ACCOUNT_WARNING = 15;
public static final int WS_AGORA_EnterDisplayName = 16;
public static final int WS_AGORA_SUCCESS = 17;

/**
 * Package-private. Each request or dialog sets it, and getAccountComplete and updateMemberComplete
 * branch on it.
 */
int WS_State = WS_INVALID;

/**
 * These identifiers are passed with each AMS or Agora request. blowfishKey also encodes
 * GetEncryptDictionary maps.
 */
public String realm = "WBID";
public String title = "Brawlers";
public String uniqueId = "YOUR_UNIQUE_ID";
public String platformId = "YOUR_PLATFORM_ID";
public String blowfishKey = "YOUR_BLOWFISH_KEY";


/**
 * Set during the login dialogs and cleared by logout.
 */
public String email;
public String password;

// We have a email on the phone.
public String currentPlayerSaveEmail = "";
/**
 * Uses "" rather than null, as agoraLoggedIn relies on.
 */
public String profileName = "";
public int age = 0;
/**
 * Set by createAccountComplete. spawnLoginDialog and processFakeAccount clear it.
 */
public boolean newAccount = false;

/**
 * The dialog created most recently on the UI thread, or null if none has been created yet.
 */
private WBNetViewController_DialogBase currentDialog = null;

/**
 * Filled by logout only for a fake account. completeLoginProcess and the wb_id rename use it.
 */
private String wbIdBackup;
private String agoraGUIDBackup;

/**
 * True for autoLogin and autoLoginWithWBID, so no dialogs are shown when the name needs entering.
 */
private boolean autoLoginFlag = false;
private String profileNameBackup = "";
/**
 * Set by spawnLoginDialog and cleared by completeLoginProcess.
 */
private boolean loginInProcess;

Activity mainActivity;
private Context mainContext;
/**
 * The activity itself, cast in the constructor. It receives the login-complete and Hydra results.
 */
WBNetlistener mListener;

//******* used objects

WsdlManager mWsdlManager;
/**
 * Both managers are created in the constructor with this controller as their delegate.
 */
AgoraHydraManager mAgoraHydraManager;

}
