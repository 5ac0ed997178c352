/* Stand-in for the Swrve SDK (not served by any registry): records the purchases it is told of. */
package com.swrve.sdk;

import standin.Transcript;

public final class SwrveInstance {
	private static final SwrveInstance instance = new SwrveInstance();

	public static SwrveInstance getInstance() {
		return instance;
	}

	public void iapPlay(int quantity, String productId, double productPrice, String currency, String purchaseData, String dataSignature) {
		Transcript.sdk("Swrve.iapPlay", quantity, productId, productPrice, currency, purchaseData, dataSignature);
	}
}
