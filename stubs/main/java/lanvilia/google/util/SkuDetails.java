/* Stand-in for the in-app billing helper (Google Play Billing is a service that is not here). */
package lanvilia.google.util;

/** A catalogue product: sku, title, description, price and type; the local cost is the price's amount. */
public class SkuDetails {
	private final String[] fields;

	SkuDetails(String[] fields) {
		this.fields = fields;
	}

	public String getSku() {
		return fields[0];
	}

	public String getDescription() {
		return fields[2];
	}

	public String getPrice() {
		return fields[3];
	}

	public String getType() {
		return fields[4];
	}

	public String getLocalCost() {
		return fields[3].replaceAll("[^0-9.]", "");
	}
}
