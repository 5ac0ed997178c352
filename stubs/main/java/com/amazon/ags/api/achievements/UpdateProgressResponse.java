/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
	private final boolean error;

	UpdateProgressResponse(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}
}
