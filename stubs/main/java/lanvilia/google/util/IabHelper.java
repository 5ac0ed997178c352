/* Stand-in for the in-app billing helper (Google Play Billing is a service that is not here). */
package lanvilia.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Catalogue;
import standin.Transcript;

/**
 * Setup succeeds. Inventory queries answer from the store catalogue and the purchases the store
 * holds; consuming a purchase removes it. The purchase screen is not here, so a purchase flow
 * answers that the user cancelled: nothing is paid. Only when userCancels is false does the flow
 * wait for the screen's result, which the activity hands to handleActivityResult.
 */
public class IabHelper {
	public static boolean userCancels = true;

	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * The context and key are ignored, so no signature is ever checked here, whereas the helper
	 * verifies each purchase against this public key.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * The listener hears OK before startSetup returns; the helper instead binds to the billing
	 * service and can report a failure.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	/**
	 * No method here checks that setup has finished, while the helper throws IllegalStateException
	 * when it is called before setup.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Transcript.sdk("GooglePlay.queryInventory", moreSkus);
		Inventory inventory = new Inventory();
		Map<String, String[]> catalogue = Catalogue.products();
		for (String sku : moreSkus) {
			if (querySkuDetails && catalogue.containsKey(sku)) {
				inventory.skus.put(sku, new SkuDetails(catalogue.get(sku)));
			}
		}
		synchronized (owned) {
			inventory.purchases.putAll(owned);
		}
		return inventory;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), queryInventory(querySkuDetails, moreSkus));
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		Transcript.sdk("GooglePlay.consume", purchase.getSku(), purchase.getToken());
		synchronized (owned) {
			return owned.remove(purchase.getSku()) != null ? new IabResult(IabResult.OK, "Consumed.")
					: new IabResult(IabResult.ERROR, "Item not owned.");
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Transcript.sdk("GooglePlay.launchPurchaseFlow", sku, itemType, extraData);
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		if (userCancels) {
			handler.post(new Runnable() {
				public void run() {
					handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
				}
			});
		}
	}

	/** The purchase screen's result: RESULT_OK with INAPP_PURCHASE_DATA is a purchase the store now holds. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// The signature extra and the response code are not read here, unlike the helper, which
		// rejects a purchase whose signature fails.
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User cancelled."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(purchaseData);
			synchronized (owned) {
				owned.put(purchase.getSku(), purchase);
			}
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchased."), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Unreadable purchase data."), null);
		}
		return true;
	}

	public void dispose() {
		purchaseListener = null;
	}
}
