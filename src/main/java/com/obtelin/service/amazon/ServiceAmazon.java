/*
 * Connects the game to the AmazonGamesClient service for achievements and Whispersync cloud saves.
 * initialize starts the service, and the Whispersync and achievements clients are stored only when
 * the callback's onServiceReady runs. Until then unlockAchievement does nothing and the cloud
 * methods return false. ReadCloudDocument and WriteCloudDocument move the UE3JavaApp save game
 * through the developer string "Brawler". Writing Base64-encodes it, and reading decodes it and
 * merges it into the local save. A Whispersync listener settles conflicts on that same key.
 */
package com.obtelin.service.amazon;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.google.android.vending.licensing.util.Base64;

import java.util.EnumSet;

public class ServiceAmazon {

	/**
	 * Features requested from the service at initialize time, fixed by the constructor to
	 * achievements and Whispersync.
	 */
	private EnumSet<AmazonGamesFeature> InjusticeFeatures;
	private AmazonGamesClient agsClient;
	private WhispersyncClient whisClient;
	private AchievementsClient acClient;
	private GameDataMap gameDataMap;
	private UE3JavaApp ue3Activity;
	/**
	 * Log tag for every message here except the not-ready one, which uses the status text as its
	 * tag.
	 */
	protected static final String STORAGE_SERVICE = "Amazon Cloud Saving:";

	public ServiceAmazon() {
		InjusticeFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Whispersync);
	}
	
	/**
	 * Registers yourCallback, so the clients become usable only after onServiceReady fires. The
	 * activity is kept so the cloud methods can reach its save game.
	 */
	public void initialize(UE3JavaApp ue3JavaApp){
		AmazonGamesClient.initialize(ue3JavaApp, yourCallback, InjusticeFeatures);
		ue3Activity = ue3JavaApp;
	}
	
	/**
	 * When the client is not initialized yet, this call only starts initialization and shows
	 * nothing, so the caller must call again once the service is ready.
	 */
	public void showAchievements(UE3JavaApp ue3JavaApp){
		if(AmazonGamesClient.isInitialized()){
			acClient.showAchievementsOverlay();
		}else{
			initialize(ue3JavaApp);
		}
	}
	
	/**
	 * Reports progress 100 for the given achievement id, which unlocks it. Does nothing while
	 * acClient is null, that is, before onServiceReady has run.
	 */
	public void unlockAchievement(final String achievement){
		if(acClient != null){
			Log.d(STORAGE_SERVICE, "============================JavaCallback_Kindle_UpdateAchievement()");
			AGResponseHandle<UpdateProgressResponse> handle;
			handle = acClient.updateProgress(achievement, 100);
			Log.d(STORAGE_SERVICE, "rl_todo_amazon_unlock achievement" + achievement);
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {             
			    public void onComplete(UpdateProgressResponse result) {                       
			                   if (result.isError()) {                          
			                   }                    
			}                 });
		}
	}
	
	/**
	 * Receives the outcome of AmazonGamesClient.initialize, and is the only place agsClient,
	 * whisClient and acClient are set.
	 */
	private final AmazonGamesCallback yourCallback = new AmazonGamesCallback() {

		@Override
		public void onServiceNotReady(AmazonGamesStatus status) {
			Log.e(status.toString(), "rl_todo_amazon on service not ready");

			AmazonGamesClient.shutdown();
		}

		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			agsClient = amazonGamesClient;
			Log.e(STORAGE_SERVICE, "rl_todo_amazon on service ready");

			// synchronize is only requested here; cloud data that arrives afterwards is handled by
			// the listener registered below.
			whisClient = AmazonGamesClient.getWhispersyncClient();
			whisClient.synchronize();
			acClient = agsClient.getAchievementsClient();
			gameDataMap = whisClient.getGameData();

			whisClient.setWhispersyncEventListener(new WhispersyncEventListener() {

				@Override
				public void onDiskWriteComplete() {
					Log.d(STORAGE_SERVICE, "____rl_todo______onDiskWriteComplete ");
				}

				@Override
				public void onDataUploadedToCloud() {
					Log.d(STORAGE_SERVICE, "____rl_todo______onDataUploadedToCloud");
				}

				@Override
				public void onFirstSynchronize() {
				}

				// On a conflict the cloud value replaces the local one, for the "Brawler" string that
				// holds the save game.
				@Override
				public void onNewCloudData() {
					// Fetches the client again through the static accessor and uses the same key
					// that the read and write methods use.
					SyncableDeveloperString saveData = AmazonGamesClient.getWhispersyncClient().getGameData().getDeveloperString("Brawler");
					if (saveData.inConflict()) {
						saveData.setValue(saveData.getCloudValue());
						saveData.markAsResolved();
					}
					Log.d(STORAGE_SERVICE, "____rl_todo______onNewCloudData");
				}

				@Override
				public void onThrottled() {					
				}
			});
		}
	};
	
	/**
	 * False between initialize and onServiceReady, since agsClient is set only in the ready
	 * callback.
	 */
	public boolean isInitialized(){
		if (agsClient != null && AmazonGamesClient.isInitialized()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Merges the cloud copy into the local save: the "Brawler" string is Base64-decoded and passed
	 * to mSaveGame.unionWith. Returns false when the service is not initialized, whisClient is
	 * unset, the map, string or value is null, or decoding or merging throws.
	 */
	public boolean ReadCloudDocument() {
		if (AmazonGamesClient.isInitialized()) {
			if(whisClient == null){
				Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument whisClient == null ");
				return false;
			}
			
			// The map is fetched again on each read instead of reusing the one stored in the ready
			// callback.
			gameDataMap = whisClient.getGameData();
			if (gameDataMap != null) {
				try {
					SyncableDeveloperString dataString = gameDataMap	.getDeveloperString("Brawler");
					if (dataString == null) {
						Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument dataString == null");
						return false;
					}
					String valueString = dataString.getValue();
					if (valueString == null) {
						Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument valueString == null");
						return false;
					}
					else{
						byte[] data = Base64.decode(valueString);
						try {
							if (ue3Activity != null){
								ue3Activity.mSaveGame.unionWith(data);
							}
						} catch (Exception e) {
							Log.d(STORAGE_SERVICE,
									"____rl_todo_ReadColudDocument exception000:"
											+ e.getMessage());
							e.printStackTrace();
							return false;
						}
					}
				} catch (Exception e) {
					Log.d(STORAGE_SERVICE, "____rl_todo_ReadColudDocument exception111:" + e.getMessage());
					e.printStackTrace();
					return false;
				}
			} else {
				Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument isInitialized return false");
				return false;
			}
			Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument isInitialized return true");
			return true;
		}
		return false;
	}

	/**
	 * Serializes mSaveGame with toBytes, Base64-encodes it and stores it under "Brawler", the
	 * format that ReadCloudDocument decodes. Returns false when the service is not initialized,
	 * encoding fails, or whisClient is unset.
	 */
	public boolean WriteCloudDocument() {
		if (AmazonGamesClient.isInitialized()) {
			String saveString = null;
			try {
				// If ue3Activity was never set, the exception is caught below and leaves
				// saveString null, so the method returns false.
				byte[] data = ue3Activity.mSaveGame.toBytes();
				saveString = Base64.encode(data);
			} catch (Exception e) {
				Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument exception__22222:" + e.getMessage());
				e.printStackTrace();
			}
			if (saveString == null) {
				Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument return false");
				return false;
			} else {
				if (whisClient == null) {
					Log.d(STORAGE_SERVICE,
							"=============rl_todo_WriteCloudDocument whisClient == null ");
					return false;
				}
				gameDataMap = whisClient.getGameData();

				if (gameDataMap != null) {
					try {
						gameDataMap.getDeveloperString("Brawler").setValue(
								saveString);
					} catch (Exception e) {
						Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument exception__3333:" + e.getMessage());
						e.printStackTrace();
					}
				}
				Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument return true");
				return true;
			}
		}
		return false;
	}

}
