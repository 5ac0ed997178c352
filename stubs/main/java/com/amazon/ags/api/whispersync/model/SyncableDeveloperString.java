/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.whispersync.model;

import standin.Transcript;

/** A synced string: setting it stores it locally and in the cloud copy, so the two never conflict. */
public class SyncableDeveloperString {
	private final String name;
	private String value;
	private String cloudValue;

	public SyncableDeveloperString(String name) {
		this.name = name;
	}

	public synchronized String getValue() {
		return value;
	}

	public synchronized void setValue(String value) {
		Transcript.sdk("Whispersync.setValue", name, value);
		this.value = value;
		this.cloudValue = value;
	}

	public synchronized boolean inConflict() {
		return cloudValue != null && !cloudValue.equals(value);
	}

	public synchronized String getCloudValue() {
		return cloudValue;
	}

	public synchronized void markAsResolved() {
		cloudValue = value;
	}
}
