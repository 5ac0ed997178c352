/* Stand-in for the Tapjoy SDK (not served by any registry): no ad network, the calls only, in their order. */
package com.tapjoy;

public interface TJSpendCurrencyListener {
	void onSpendCurrencyResponse(String currencyName, int balance);

	void onSpendCurrencyResponseFailure(String error);
}
