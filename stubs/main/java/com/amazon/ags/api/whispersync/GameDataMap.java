/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.HashMap;
import java.util.Map;

public class GameDataMap {
	private final Map<String, SyncableDeveloperString> strings = new HashMap<String, SyncableDeveloperString>();

	public synchronized SyncableDeveloperString getDeveloperString(String name) {
		if (!strings.containsKey(name)) {
			strings.put(name, new SyncableDeveloperString(name));
		}
		return strings.get(name);
	}
}
