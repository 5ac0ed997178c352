/* Stand-in for the Amazon In-App Purchasing API (a billing service that is not here). */
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED
	}

	private final String[] fields;

	Item(String[] fields) {
		this.fields = fields;
	}

	public String getSku() {
		return fields[0];
	}

	public String getTitle() {
		return fields[1];
	}

	public String getDescription() {
		return fields[2];
	}

	public String getPrice() {
		return fields[3];
	}

	public ItemType getItemType() {
		return "inapp".equals(fields[4]) ? ItemType.CONSUMABLE : ItemType.ENTITLED;
	}
}
