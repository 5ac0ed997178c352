/* Stand-in for the Amazon In-App Purchasing API (a billing service that is not here). */
package com.amazon.inapp.purchasing;

import android.content.Context;

/** The store's callbacks; an observer overrides those it needs. */
public class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
