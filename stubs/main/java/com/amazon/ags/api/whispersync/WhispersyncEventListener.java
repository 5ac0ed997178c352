/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.whispersync;

public abstract class WhispersyncEventListener {
	public void onDiskWriteComplete() {
	}

	public void onDataUploadedToCloud() {
	}

	public void onFirstSynchronize() {
	}

	public void onNewCloudData() {
	}

	public void onThrottled() {
	}
}
