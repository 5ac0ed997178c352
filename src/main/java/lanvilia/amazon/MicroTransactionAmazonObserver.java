/*
 * Receives the callbacks of the Amazon in-app purchasing SDK, as a BasePurchasingObserver built
 * with the activity and the MicroTransactionAmazon it serves. SDK readiness maps to the engine's
 * init callback. Item data is flattened into one string array for the available-products callback,
 * and each purchase result becomes a two-string array passed to firePurchaseDone.
 */
package lanvilia.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the Amazon store's answers on: readiness and item data to the engine, purchase results to
 * MicroTransactionAmazon, which reports them on its next update.
 */
public class MicroTransactionAmazonObserver extends BasePurchasingObserver {

	protected static final String TAG = "MicroTransactionAmazon";

	private MicroTransactionAmazon microTransaction;

	public MicroTransactionAmazonObserver(Activity activity, MicroTransactionAmazon microTransaction) {
		super(activity);
		this.microTransaction = microTransaction;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.d(TAG, "store ready, sandbox: " + isSandboxMode);
		UE3JavaApp.NativeCallback_MicroTransactionOnInit();
	}

	// Six fields a product, in the order MicroTransactionAndroid sends them: name, title,
	// description, price, type, local cost.
	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		// Only FAILED reports a failure; any other status lists whatever item data came back.
		if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
			UE3JavaApp.NativeCallback_MicroTransactionOnGetAvailableProductsFailed();
			return;
		}
		List<String> availables = new ArrayList<String>();
		// The array holds six strings per item, in the item map's iteration order; an empty map
		// still reports an empty available list.
		for (Item item : response.getItemData().values()) {
			availables.add(item.getSku());
			availables.add(item.getTitle());
			availables.add(item.getDescription());
			availables.add(item.getPrice());
			availables.add(item.getItemType().toString());
			// The local cost keeps only the digits and dots of the price, e.g. "$4.99" gives
			// "4.99".
			availables.add(item.getPrice().replaceAll("[^0-9.]", ""));
		}
		UE3JavaApp.NativeCallback_MicroTransactionOnGetAvailableProducts(availables.toArray(new String[availables.size()]));
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		Log.d(TAG, "purchase response: " + status);
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			// Success sends {sku, purchase token}; any other status sends {"", status name}, so an
			// empty first entry marks a failure.
			microTransaction.firePurchaseDone(true, new String[] { response.getReceipt().getSku(), response.getReceipt().getPurchaseToken() });
		} else {
			microTransaction.firePurchaseDone(false, new String[] { "", status.toString() });
		}
	}
}
