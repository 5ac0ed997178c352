/*
 * Defines the contract an in-app purchase backend fulfils for the engine: set up with an Activity,
 * request product data, start purchases, be polled, report completion and receive activity
 * results.
 */
package lanvilia;

import android.app.Activity;
import android.content.Intent;

public interface IMicroTransaction {

	public void Init(Activity activity);
	public void refreshProductList(String[] productList);

	public boolean RestorePreviousPurchases();

	public boolean IsAllowedToMakePurchased();

	public String BeginPurchase(String id);

	public void setCurrentUser(String userName);

	public String getCurrentUser();

	public void update();

	public void Destroy();

	public void firePurchaseDone(Boolean success, String[] purchaseResult);

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
