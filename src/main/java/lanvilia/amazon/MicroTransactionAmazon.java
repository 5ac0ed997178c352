/*
 * Connects Amazon's PurchasingManager to the engine's purchase contract. Init registers an
 * observer built with this object. BeginPurchase records the sku, marks the purchase busy and
 * sends the request on the UI thread. firePurchaseDone stores the outcome and marks it done, and
 * update later hands that outcome to the engine and returns to idle, so the status fields carry
 * the result between those calls. Restore, permission and activity-result calls just return false.
 */
package lanvilia.amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;

import java.util.HashSet;
import java.util.Set;

import lanvilia.IMicroTransaction;

public class MicroTransactionAmazon implements IMicroTransaction {

	private String userId;
	
	enum EPurchaseStatus {
		PURCHASE_IDLE,
		PURCHASE_BUSY,
		PURCHASE_DONE,
	}

	private EPurchaseStatus purchaseStatus = EPurchaseStatus.PURCHASE_IDLE;	
	private String[] purchaseResult = null;
	private Boolean isPurchaseSuccess = false;
	private String purchaseSku = "";
	
	private Activity activity = null;
	
	public void Init(Activity activity) {
		this.activity = activity;
		
		MicroTransactionAmazonObserver observer = new MicroTransactionAmazonObserver(activity, this);
		addObserver(observer);		
	}

	public void addObserver(BasePurchasingObserver observer) {
		PurchasingManager.registerObserver(observer);
	}

	public void refreshProductList(String[] productList) {
		Set<String> skus = new HashSet<String>();
		for ( int i = 0 ; i < productList.length ; i++) {
			// Lowercasing makes SKUs that differ only in case, such as Gold and gold, one set
			// entry.
			skus.add(productList[i].toLowerCase());
		}
		PurchasingManager.initiateItemDataRequest(skus);
	}
	
	public boolean RestorePreviousPurchases() {
		return false;		
	}

	public boolean IsAllowedToMakePurchased() {
		return false;
	}
	
	public String BeginPurchase(final String sku)
	{
    	purchaseSku = sku;
    	purchaseStatus = EPurchaseStatus.PURCHASE_BUSY;
    	
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			PurchasingManager.initiatePurchaseRequest(sku);
    		}
    	});
    	
		// The sku passed in is returned at once; the outcome arrives later through
		// firePurchaseDone and update.
		return purchaseSku;
	}

	public void setCurrentUser(String userName) {
		this.userId = userName;		
	}

	public String getCurrentUser() {
		return this.userId;
	}

	// Polled regularly; reports a finished purchase to the engine once and goes back to idle.
	public void update() {
		
		// Only PURCHASE_DONE acts; while idle or busy nothing is sent.
		switch( purchaseStatus ) {
			case PURCHASE_DONE: {
				UE3JavaApp.NativeCallback_MicroTransactionOnPurchaseComplete(isPurchaseSuccess, purchaseResult);
				purchaseStatus = EPurchaseStatus.PURCHASE_IDLE;
				break;
			}			
		}		
	}

	public void Destroy() {

	}
	

	public void firePurchaseDone(Boolean success, String[] result)
	{
		// The array is cloned so that writing the sku saved by BeginPurchase into slot 0 leaves
		// the caller's array unchanged; result must be non-null with at least one element.
		purchaseResult = result.clone();
		purchaseResult[0] = purchaseSku;
		isPurchaseSuccess = success;
		purchaseStatus = EPurchaseStatus.PURCHASE_DONE;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
