/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.Map;
import java.util.TreeMap;

import standin.Transcript;

/** Keeps each achievement's progress (0 to 100; 100 is unlocked). */
public class AchievementsClient {
	private final Map<String, Float> progress = new TreeMap<String, Float>();

	public void showAchievementsOverlay() {
		Transcript.sdk("GameCircle.showAchievementsOverlay", progress);
	}

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		Transcript.sdk("GameCircle.updateProgress", achievementId, percentComplete);
		boolean error = percentComplete < 0 || percentComplete > 100;
		if (!error) {
			progress.put(achievementId, percentComplete);
		}
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}
}
