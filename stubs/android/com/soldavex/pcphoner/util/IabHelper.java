/*
 * Stand-in for the in-app billing helper (a billing service that cannot be had here). Setup
 * succeeds and the inventory holds no purchase. A purchase flow answers unpaid, unless a test's own
 * call to setNextPurchasePaid(true) made the next one paid.
 */
package com.soldavex.pcphoner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	private static boolean nextPurchasePaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow is paid. */
	public static void setNextPurchasePaid(boolean paid) {
		nextPurchasePaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "setup finished"));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "inventory queried"), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		if (!nextPurchasePaid) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "not paid for " + sku), null);
			return;
		}
		nextPurchasePaid = false;
		long time = System.currentTimeMillis();
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "paid for " + sku),
				new Purchase(sku, "order." + time, time, payload));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "consumed " + purchase.getSku()));
	}

	/** No flow here starts an activity, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
