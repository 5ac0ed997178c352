/*
 * Passes UE3JavaApp, the smallicon drawable and "Immortals" to the Swrve GCM intent service base.
 */
package com.evrivel.obtelin.UnrealEngine3;

import com.swrve.sdk.gcm.SwrveGcmIntentService;
import com.wb.wwe.brawler2014.R;

public class GcmIntentService extends SwrveGcmIntentService {
	public GcmIntentService() {
		super(UE3JavaApp.class, R.drawable.smallicon, "Immortals");
	}
}
