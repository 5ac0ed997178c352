/* Stand-in for the Amazon In-App Purchasing API (a billing service that is not here). */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.Catalogue;
import standin.Transcript;

/**
 * Answers on the main thread, as the store does. Item data comes from the store catalogue; a
 * purchase is never paid: FAILED for a catalogue item, INVALID_SKU for any other.
 */
public final class PurchasingManager {
	static BasePurchasingObserver observer; // package-visible, as handler: a test may answer in the store's place
	private static int requests = 0;
	static final Handler handler = new Handler(Looper.getMainLooper());

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		handler.post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Transcript.sdk("Amazon.initiateItemDataRequest", new TreeSet<String>(skus));
		final Map<String, Item> items = new TreeMap<String, Item>();
		Map<String, String[]> catalogue = Catalogue.products();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				items.put(sku, new Item(catalogue.get(sku)));
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		handler.post(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(status, items));
			}
		});
		return "item-data-" + (++requests);
	}

	public static String initiatePurchaseRequest(String sku) {
		Transcript.sdk("Amazon.initiatePurchaseRequest", sku);
		final PurchaseResponse.PurchaseRequestStatus status = Catalogue.products().containsKey(sku)
				? PurchaseResponse.PurchaseRequestStatus.FAILED : PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		handler.post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(status, null));
			}
		});
		return "purchase-" + (++requests);
	}
}
