/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

import standin.Transcript;

/** Becomes ready on the main thread after initialize, as the service does. */
public class AmazonGamesClient {
	private static AmazonGamesClient client;
	private static final WhispersyncClient whispersync = new WhispersyncClient();
	private static final AchievementsClient achievements = new AchievementsClient();

	public static void initialize(Context context, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		Transcript.sdk("GameCircle.initialize", features);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				client = new AmazonGamesClient();
				callback.onServiceReady(client);
			}
		});
	}

	public static boolean isInitialized() {
		return client != null;
	}

	public static WhispersyncClient getWhispersyncClient() {
		return whispersync;
	}

	public static void shutdown() {
		client = null;
	}

	public AchievementsClient getAchievementsClient() {
		return achievements;
	}
}
