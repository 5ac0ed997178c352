package com.amazon.inapp.purchasing;

/** Test code alone: the store's answer when the player pays, in place of the stand-in's unpaid one. */
public final class PaidPurchase {
	public static void answer(String sku, String token) {
		PurchasingManager.handler.removeCallbacksAndMessages(null);
		PurchasingManager.observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, token)));
	}
}
