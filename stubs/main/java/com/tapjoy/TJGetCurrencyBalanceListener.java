/* Stand-in for the Tapjoy SDK (not served by any registry): no ad network, the calls only, in their order. */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
