/*
 * Hands GcmIntentService to the Swrve GCM broadcast receiver base.
 */
package com.evrivel.obtelin.UnrealEngine3;

import com.swrve.sdk.gcm.SwrveGcmBroadcastReceiver;

public class GcmBroadcastReceiver extends SwrveGcmBroadcastReceiver {
	public GcmBroadcastReceiver() {
		super(GcmIntentService.class);
	}
}
