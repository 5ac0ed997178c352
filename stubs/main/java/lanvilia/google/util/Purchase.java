/* Stand-in for the in-app billing helper (Google Play Billing is a service that is not here). */
package lanvilia.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON (productId, developerPayload, purchaseToken). */
public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		developerPayload = json.optString("developerPayload");
		token = json.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ", " + token + ")";
	}
}
