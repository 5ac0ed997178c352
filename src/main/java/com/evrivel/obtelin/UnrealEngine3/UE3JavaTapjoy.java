package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;

public class UE3JavaTapjoy 
	implements TJConnectListener, TJPlacementListener, TJGetCurrencyBalanceListener, TJSpendCurrencyListener
{
	private static String TAG = "Tapjoy";
	private UE3JavaApp UE3App;
	//TODO remove hardcoded key
	private String TapjoyKey = "YOUR_TAPJOY_SDK_KEY";
	private static HashMap<String, TJPlacement> TapjoyAds;
	private boolean WasVideoShown = false;
	
	/**
	 * Initialize Tapjoy Ad Provider
	 * @param app Main Activity instance
	 */
	public void Init(UE3JavaApp app)
	{
		UE3App = app;
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		
		//TODO change the delegate to callback?
		Tapjoy.connect(UE3App, TapjoyKey, connectFlags, new TJConnectListener(){
		
			public void onConnectSuccess() 
			{
				UE3JavaTapjoy.this.onConnectSuccess();
			}
			
			public void onConnectFailure() 
			{
				UE3JavaTapjoy.this.onConnectFailure();
			}

		});
		
		ManuallyStartSession();
		
		if(TapjoyAds == null)
		{
			//Placements are added later through CreatePlacement
			Log.d(TAG, "Initing the hashmap");
			TapjoyAds = new HashMap<String, TJPlacement>(3);
		}
		
		
	}

	/*
	* Should be called in all activity's OnStart methods
	* that Tapjoy is to be called from.
	*/
	public void OnStartCall(Activity act)
	{
		Tapjoy.onActivityStart(act);
	}

	/*
	* Should be called in all activity's OnStop methods
	* that Tapjoy is to be called from.
	*/	
	public void OnStopCall(Activity act)
	{
		Tapjoy.onActivityStop(act);
	}
	
	/*
	* Used to enable Logging in Debug mode
	*/
	public void SetDebug(boolean set)
	{
		Tapjoy.setDebugEnabled(set);
	}

	/*
	* Not the preferred method to track usage.
	* behaviour from the onActivityStart event
	* is a better way to track user behaviour
	*/
	public void ManuallyStartSession()
	{
		Tapjoy.startSession();
	}
	
	/* 
	*  Not the prefered method to end the session/ 
	*  using OS event from the onActivityStop event
	*  is a better way to track this behaviour
	*/  
	public void ManuallyEndSession()
	{
		Tapjoy.endSession();
	}
	
	/*
	* Sets up Cohorts to help Tapjoy better target ads
	* we will be spending some time defining how to use 
	* this in our model. It appears to be player progression
	* but it could be something more
	*/
	public void SetUserCohortVariable(int index, String val)
	{
		Tapjoy.setUserCohortVariable(index, val);
	}
	
	/*
	* User level may be used in Tapjoy targeting and will appear
	* in our reports
	*/
	public void SetUserLevel(int level)
	{
		Tapjoy.setUserLevel(level);
	}
	
	/*
	* Sets up a user ID with Tapjoy for campaign tracking and reporting
	*/
	public void SetUserID(String ID)
	{
		Tapjoy.setUserID(ID);
	}
	
	/*
	* Request a balance of currency earned within the Tapjoy offerwall and client side operations
	* This method probably doesn't get called too often (we don't need to know about it)
	* if it does get called we'll need to send back the information
	*/
	public boolean GetTapjoyBalance()
	{
		Tapjoy.getCurrencyBalance(this);
		return true;
	}
	
	public boolean SpendCurrency(int amount)
	{
		Tapjoy.spendCurrency(amount, this);
		return true;
	}

	/*
	* Request the show of a tapjoy placement, Tapjoy placements are used to show video ads or
	* they show the Tapjoy branded offerwall. Tapjoy actions will need to be defined or
	* used to automatically show this content. Tapjoy will also report on the advertisements used
	*/
	public boolean ShowPlacementAd(String PlacementName)
	{
		boolean shown = false;
		try
		{
			TJPlacement p = TapjoyAds.get(PlacementName);
			Log.d(TAG, "Tapjoy placements: " + TapjoyAds.toString() + " looking for: " + PlacementName);
	
			if(p != null && p.isContentReady())
			{
				Log.d(TAG, "Content is ready");
				p.showContent();
				shown = true;
			}
			else
			{
				if(!p.isContentReady())
				{
					Log.d(TAG, "Content isn't ready to show");
					RequestPlacementContent(PlacementName);
				}
				Log.d(TAG, "Failed to show ad");
				//We can't show this right now
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception while showing ad: " + e.toString());
		}
		return shown;
	}
	
	/*
	* Request an offerwall be load into the cache for use
	*/
	public boolean RequestPlacementContent(String PlacementName)
	{
		boolean requested = true;
		try
		{
			TJPlacement p = TapjoyAds.get(PlacementName);
			Log.d(TAG, "Tapjoy placements: " + TapjoyAds.toString() + " looking for: " + PlacementName);
			if(p != null && !p.isContentReady())
			{
				p.requestContent();
			}
			else if(p.isContentReady())
			{	//Ad is already ready to be shown, indicate this to the player
				Log.d(TAG, "Content is already available for Tapjoy placement " + PlacementName);
				UE3App.NativeCallback_TapjoyContentRequested(true, PlacementName);
				requested = false;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Failed to request Tapjoy ad: " + e.toString());
			requested = false;
		}
		return requested;
	}
	
	/*
	* Create a placement instance, Tapjoy requires that this is done manually, we'll be creating many 
	* of these for our ads
	*/	
	public boolean CreatePlacement(String PlacementName)
	{
		boolean ret = true;
		try
		{
			if(TapjoyAds.get(PlacementName) == null)
			{
				TJPlacement p = new TJPlacement(UE3App, PlacementName, this);
				TapjoyAds.put(PlacementName, p);
				Log.d(TAG, "Tapjoy placements: " + TapjoyAds.toString() + " looking for: " + PlacementName);
			} 
			else
			{
				Log.d(TAG, "Tapjoy placement already created");
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception creating Tapjoy placement: " + e.toString());
			ret = false;
		}
		
		return ret;
	}

	// You must override onConnectSuccess in order to be notified when TapjoyConnect has successfully connected to the Tapjoy server.
	//Tapjoy connection callback success handler
	@Override
	public void onConnectSuccess()
	{
		//we are connected to Tapjoy
		Log.d(TAG, "Tapjoy session tracking, connected!");
		
		Tapjoy.setVideoListener(new TJVideoListener() {
			// Callback methods for video events
			@Override
			public void onVideoStart() 
			{
				Log.d(TAG, "Tapjoy video has started");
				// Video has started
			}
			
			@Override
			public void onVideoError(int statusCode) 
			{
				Log.d(TAG, "Tapjoy there was an error with the video: " + statusCode);
				// There was an error with the video, the error code will provide
			}
			
			@Override
			public void onVideoComplete() 
			{
				Log.d(TAG, "Tapjoy video has completed");
				WasVideoShown = true;
			}
		});
			
	}
	
	// You must override onConnectFailure in order to be notified when TapjoyConnect has failed to connect to the Tapjoy server.
	//Tapjoy failure handler
	@Override
	public void onConnectFailure()
	{
		//we are not connected to Tapjoy
		Log.e(TAG, "Tapjoy connection failure!");
		
		//TODO: We may want to use that shared preferences concept to save all of our 
		//information for use within Immortals, we might want to store the state of 
		//loaded content and all our cohort stuffz and such here
	}
	
	//Content has been dismissed
	@Override
	public void onContentDismiss(TJPlacement placement)
	{
		// Your code to resume your app goes here, the placement has been
		// dismissed. Do not make the call oto requestContents() in this
		// function
		//
		//There could be a case where to Tapjoy user doesn't even see an ad
		//and they press back, we should check to see if any ad was playd and
		//not reward them if there was no content
		
		Log.d(TAG, "Tapjoy Content Dismiss called: " + placement.toString());
		
		if(placement.getName().equalsIgnoreCase("StaminaRefresh") &&  !WasVideoShown)
		{
			Log.d(TAG, "StaminaRefresh completed without reward: No video was shown");
		}
		else
		{
			UE3App.NativeCallback_TapjoyAdComplete(true, placement.getName());
			WasVideoShown = false;
		}
	}

	//Content is ready to be shown
	@Override
	public void onContentReady(TJPlacement placement)
	{
		Log.d(TAG, "Tapjoy Content Ready called: " + placement.toString());
		UE3App.NativeCallback_TapjoyContentRequested(true, placement.getName());
	}
	
	//Shows content to the player by default show content is how I interperet this to be a "try to show content"
	@Override
	public void onContentShow(TJPlacement placement)
	{
		Log.d(TAG, "Tapjoy Content Show called: " + placement.toString());
		placement.requestContent();
		// The reward is reported once, in onContentDismiss, after the content was seen.
	}
	
	//Content will make a purchase?  use this to determine if you want to make an in app purchase
	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
	{
        Log.d(TAG, "Tapjoy Purchase Request called: " + placement.toString());
	}
		
	// Placement Request Callback Methods	
	//This will be called if an error occurs while requesting placement content.
	@Override
	public void onRequestFailure(TJPlacement placement, TJError error)
	{
		Log.e(TAG, " Tapjoy Request Failure called: " + placement.toString() + " " + error.toString()); 
		//  Code to enable a button, etc. to let the user request content again.
		UE3App.NativeCallback_TapjoyContentRequested(false, placement.getName());
		
	}
	
	//This will only be called if the method requestContent() is executed and no errors occur during the request.
	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
		  if (placement.isContentReady()) 
		  {
			  Log.d(TAG, "Tapjoy Request Success called, content ready");
		    // Your code to enable a button, etc. to let the user know content is available. 
			  UE3App.NativeCallback_TapjoyContentRequested(true, placement.getName());
		  } 
		  else 
		  {
		    // Content not available. Note that the "success" callback simply means that 
		    // server was properly reached and Tapjoy has attempted to fetch content. 
		    // "isContentReady()" will return true if that content is actually available. 
			Log.d(TAG, "Tapjoy Request Success called, content IS NOT ready");
		  }
	}
	
	//A reward was given to the player, this can be used to write information about what an ad offered.
	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
	{
        Log.d(TAG, "Tapjoy Request Reward called: " + placement.toString());
	}

	//////////////////// Tapjoy Currency Balance handling
	//TODO: Change this to pick up if there was an added offer
	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance)
	{
		Log.d(TAG, "Currency request returned from Tapjoy for " + currencyName + ": " + balance);
		UE3App.NativeCallback_TapjoyCurrencyRequest(balance, true);
	}
	
	@Override
	public void onGetCurrencyBalanceResponseFailure(String error)
	{
		Log.e(TAG, "Currency request from Tapjoy Errored out! " + error);
		UE3App.NativeCallback_TapjoyCurrencyRequest(0, false);
	}
	
	@Override
	public void onSpendCurrencyResponse(String currencyName, int balance)
	{
		//This currently is just for reconciliation as the client currency should be always updated with the value we record
		Log.d(TAG, "Spend Currency request returned from Tapjoy for " + currencyName + " at current balance: " + balance);
	}
	
	@Override
	public void onSpendCurrencyResponseFailure(String error)
	{
		//Errors that can occur usually have to do with network or user error (not existing keys?) 
		//the engine hears the failure, as it does for a failed balance request
		Log.e(TAG, "Error reconciling account currency balance: " + error);
		UE3App.NativeCallback_TapjoyCurrencyRequest(0, false);
	}
}
