/* Stand-in for Swrve's GCM receiver (not served by any registry). */
package com.swrve.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each push intent it receives to the service class it was given. */
public class SwrveGcmBroadcastReceiver extends BroadcastReceiver {
	private final Class<?> serviceClass;

	public SwrveGcmBroadcastReceiver(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, serviceClass));
	}
}
