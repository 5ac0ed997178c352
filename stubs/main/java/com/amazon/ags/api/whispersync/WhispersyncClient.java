/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.whispersync;

import standin.Transcript;

/** One game data map, kept in memory for the whole process: what is written can be read back. */
public class WhispersyncClient {
	private final GameDataMap gameData = new GameDataMap();

	public void synchronize() {
		Transcript.sdk("Whispersync.synchronize");
	}

	public GameDataMap getGameData() {
		return gameData;
	}

	/** The stand-in syncs at once and never conflicts, so it raises no sync events. */
	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
	}
}
