/*
 * Stand-in for the in-app billing helper's inventory (a billing service that cannot be had here):
 * it holds the purchases not yet consumed, none in this stand-in.
 */
package com.soldavex.pcphoner.util;

import java.util.HashMap;

public class Inventory {
	private HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
