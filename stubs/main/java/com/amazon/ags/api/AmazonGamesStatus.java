/* Stand-in for Amazon GameCircle (a game service that is not here): achievements and Whispersync kept in memory. */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_INITIALIZE
}
