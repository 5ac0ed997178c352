/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api;

/** Holds an answer that is already known and hands it to the callback once set. */
public class AGResponseHandle<T> {
	private final T result;

	public AGResponseHandle(T result) {
		this.result = result;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(result);
	}
}
