/*
 * Lets the user buy one of nine consumable items through the in-app billing helper, consumes each
 * verified purchase, and returns the outcome to the calling activity. onCreate reads the stored
 * user id, creates the helper and starts its asynchronous setup, and wires each button to launch
 * the purchase flow for its SKU. When setup succeeds, the inventory is checked for an owned
 * purchase left from an earlier run. A new purchase whose payload matches is consumed at once.
 * Either way, a successful consumption builds a comma-joined record and passes it to
 * SendPurchaseThread together with the handler, whose message 1 finishes the activity with
 * RESULT_OK.
 */
package com.soldavex.pcphoner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldavex.pcphoner.network.SendPurchaseThread;
import com.soldavex.pcphoner.util.IabHelper;
import com.soldavex.pcphoner.util.IabResult;
import com.soldavex.pcphoner.util.Inventory;
import com.soldavex.pcphoner.util.Purchase;

public class PurchaseActivity extends Activity {

	// Debug Tag.
	private static final String TAG = "---";
	// Request code to use when launching the purchase flow.
	private final int RC_REQUEST = 4004;
	// SKUs for the purchase items.
	private final String ONE_MONTH = "one1month";
	private final String THREE_MONTH = "three3month";
	private final String SIX_MONTH = "six6month";
	private final String ONE_MONTH_LIGHT = "one1month_light";
	private final String THREE_MONTH_LIGHT = "three3month_light";
	private final String SIX_MONTH_LIGHT = "six6month_light";
	private final String ONE_MONTH_5g = "one1month_5g";
	private final String THREE_MONTH_5g = "three3month_5g";
	private final String SIX_MONTH_5g = "six6month_5g";

	// In-app billing helper.
	private IabHelper mHelper;

	/**
	 * Set to this in init and used wherever an Activity or Context is needed inside anonymous
	 * listeners, such as launchPurchaseFlow, the toast and the dialog builder.
	 */
	private PurchaseActivity context;
	/**
	 * User id read from default preferences, or an empty string when none is stored; it becomes
	 * the first field of the purchase record and is also passed on its own to SendPurchaseThread.
	 */
	private String id;
	private Button button_oneMonth;
	private Button button_threeMonths;
	private Button button_sixMonths;
	private Button button_oneMonth_light;
	private Button button_threeMonths_light;
	private Button button_sixMonths_light;
	private Button button_oneMonth_5g;
	private Button button_threeMonths_5g;
	private Button button_sixMonths_5g;
	/**
	 * Developer payload attached to every purchase flow; verifyDeveloperPayload accepts a purchase
	 * only when its payload equals this exact string.
	 */
	private String payload = "abcd1234";

	/**
	 * Assigned only in showProgressBar; the handler hides it when the send result arrives.
	 */
	private RelativeLayout layout_progress;
	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * views; it receives the replies for the SendPurchaseThread started in
	 * consumeFinishedListener.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies the bundle's "id" and "end" strings into the result intent, so the caller
			// reads them from the extras under the same keys.
			case 1:// purchase information sent
				layout_progress.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				String id = bundle.getString("id");
				String end = bundle.getString("end");

				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("end", end);

				PurchaseActivity.this.setResult(RESULT_OK, intent);
				PurchaseActivity.this.finish();
				break;
			// Send failed: the progress view is hidden and the activity stays open, so the user
			// can see the toast.
			case 2:
				layout_progress.setVisibility(View.GONE);
				Toast.makeText(context, R.string.purchase_nosend, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);

		// Order matters: init sets context and finds the buttons before setListener attaches to
		// them, and initPurchase creates mHelper before any click can reach it.
		init();
		initPurchase();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// Clearing mHelper is the signal every asynchronous billing listener checks before doing
		// more work after the activity is gone.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			// The helper returns true only for a result it recognises as its own purchase flow;
			// anything else goes to the superclass.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper, so pass it on
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.v(TAG, "onActivityResult handled by IABUtil.");
				return;
			}
		}
	}

	private void init() {
		context = this;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to an empty string, so the purchase record then starts with a bare comma.
		id = sp.getString("id", "");

		button_oneMonth = (Button) findViewById(R.id.button_oneMonth);
		button_threeMonths = (Button) findViewById(R.id.button_threeMonths);
		button_sixMonths = (Button) findViewById(R.id.button_sixMonths);

		button_oneMonth_light = (Button) findViewById(R.id.button_oneMonth_light);
		button_threeMonths_light = (Button) findViewById(R.id.button_threeMonths_light);
		button_sixMonths_light = (Button) findViewById(R.id.button_sixMonths_light);

		button_oneMonth_5g = (Button) findViewById(R.id.button_oneMonth_5g);
		button_threeMonths_5g = (Button) findViewById(R.id.button_threeMonths_5g);
		button_sixMonths_5g = (Button) findViewById(R.id.button_sixMonths_5g);
	}

	private void initPurchase() {
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkiUCbm4OAU6tIO1ebQMg5M9ITOb1OqnJWzbp6JrcJRfPvndMzxQV35Q+YcC7BeYkeI7OznbGR5Dsl3oQtfWNfB0591h7k3smPdVSW0k3vtVzH3cRWLY5IKGy3p/fLxn6H2IJ1+Vf8d+a8pFQgipOc+tCFCeONXjuae/XRmnXR5Sx88alljL7H0sWTy6k5Qo+USASW9K+qDDwnBtQNSUCwqY/a6jeHJzEi232nGhr5PgtEwTvluAMG+92AyS0jva+mNdogC6H5xatwGdoR2r4R7kprzdZNP4sC2pDU+ZRlO2Nf4mijA4FhR3Cf0vxQAKDaEFJSyQ22cVg5qSYvmWy9wIDAQAB";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.v(TAG, "Setup finished");
				// A failed setup ends here, so no inventory query runs and leftover purchases stay
				// unconsumed.
				if (!result.isSuccess()) {
					Log.v(TAG, "problem setting up in app billing : " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	private void setListener() {
		button_oneMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every button follows the same pattern with its own SKU. Adding an item means
				// adding a button here, an inventory check in mGotInventoryListener and a match in
				// purchaseFinishedListener.
				mHelper.launchPurchaseFlow(context, ONE_MONTH, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_threeMonths.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, THREE_MONTH, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_sixMonths.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, SIX_MONTH, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_oneMonth_light.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, ONE_MONTH_LIGHT, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_threeMonths_light.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, THREE_MONTH_LIGHT, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_sixMonths_light.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, SIX_MONTH_LIGHT, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_oneMonth_5g.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, ONE_MONTH_5g, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_threeMonths_5g.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, THREE_MONTH_5g, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

		button_sixMonths_5g.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHelper.launchPurchaseFlow(context, SIX_MONTH_5g, RC_REQUEST, purchaseFinishedListener, payload);
			}
		});

	}

	/**
	 * The local variable shadows the field, which is why the comparison uses this.payload; the
	 * match is exact and case-sensitive.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		if (payload.equals(this.payload)) {
			return true;
		}
		return false;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// Checks the SKUs in a fixed order and starts consuming only the first owned purchase with
		// a matching payload, then returns. For example, owning both six6month and one1month_light
		// consumes only six6month during this pass.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.v(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.v(TAG, "Failed to query inventory: " + result);
			} else {
				Log.d(TAG, "Query inventory was successful.");

				// first consume all un-consumed purchases.
				if (inventory.hasPurchase(ONE_MONTH)) {
					// The purchase is re-read and null-checked so that verifyDeveloperPayload
					// never receives null.
					Purchase gasPurchase = inventory.getPurchase(ONE_MONTH);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						// Consumption goes through consumeFinishedListener, so a purchase left
						// over from an earlier run is still turned into a record and sent.
						mHelper.consumeAsync(inventory.getPurchase(ONE_MONTH), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(THREE_MONTH)) {
					Purchase gasPurchase = inventory.getPurchase(THREE_MONTH);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(THREE_MONTH), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(SIX_MONTH)) {
					Purchase gasPurchase = inventory.getPurchase(SIX_MONTH);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(SIX_MONTH), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(ONE_MONTH_LIGHT)) {
					Purchase gasPurchase = inventory.getPurchase(ONE_MONTH_LIGHT);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(ONE_MONTH_LIGHT), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(THREE_MONTH_LIGHT)) {
					Purchase gasPurchase = inventory.getPurchase(THREE_MONTH_LIGHT);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(THREE_MONTH_LIGHT), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(SIX_MONTH_LIGHT)) {
					Purchase gasPurchase = inventory.getPurchase(SIX_MONTH_LIGHT);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(SIX_MONTH_LIGHT), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(ONE_MONTH_5g)) {
					Purchase gasPurchase = inventory.getPurchase(ONE_MONTH_5g);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(ONE_MONTH_5g), consumeFinishedListener);
						return;
					}
				}

				if (inventory.hasPurchase(THREE_MONTH_5g)) {
					Purchase gasPurchase = inventory.getPurchase(THREE_MONTH_5g);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(THREE_MONTH_5g), consumeFinishedListener);
						return;
					}
				}

				// If no SKU matches, or none has a matching payload, the method ends without
				// consuming anything.
				if (inventory.hasPurchase(SIX_MONTH_5g)) {
					Purchase gasPurchase = inventory.getPurchase(SIX_MONTH_5g);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.v(TAG, "We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(SIX_MONTH_5g), consumeFinishedListener);
						return;
					}
				}

			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in order, disposal, billing failure, then payload, and any of them stops the
		// flow before consumption.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.v(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.v(TAG, "Error purchasing: " + result);
				return;
			}
			// A purchase with the wrong payload is left unconsumed; the inventory pass applies the
			// same check, so such a purchase stays owned.
			if (!verifyDeveloperPayload(purchase)) {
				Log.v(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.v(TAG, "Purchase successful.");

			// Only the nine listed SKUs are consumed and get a progress dialog; any other SKU ends
			// here with no further action.
			if (purchase.getSku().equals(ONE_MONTH) || purchase.getSku().equals(THREE_MONTH)
					|| purchase.getSku().equals(SIX_MONTH) || purchase.getSku().equals(ONE_MONTH_LIGHT)
					|| purchase.getSku().equals(THREE_MONTH_LIGHT) || purchase.getSku().equals(SIX_MONTH_LIGHT)
					|| purchase.getSku().equals(ONE_MONTH_5g) || purchase.getSku().equals(THREE_MONTH_5g)
					|| purchase.getSku().equals(SIX_MONTH_5g)) {
				Log.v(TAG, "Purchase is ont month. Starting one month consumption.");
				mHelper.consumeAsync(purchase, consumeFinishedListener);
				// The dialog is shown after consumption starts, and its layout is hidden when the
				// handler gets message 1 or 2.
				showProgressBar();
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs both for new purchases and for leftovers found at setup, so the record is built
		// only from the Purchase object passed in.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.v(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// send the purchase information for this user
				Log.d(TAG, "Consumption successful. Provisioning.");
				String userId = id;
				String sku = purchase.getSku();
				String orderId = purchase.getOrderId();
				// Concatenating with "" turns the long millisecond time into its decimal string.
				String purchaseTime = purchase.getPurchaseTime() + "";
				// Example: id "u7", SKU "three3month", order "A.1" and time 1500000000000 give
				// "u7,three3month,A.1,1500000000000".
				String userInfo = userId + "," + sku + "," + orderId + "," + purchaseTime;
				new SendPurchaseThread(handler, id, userInfo);
			} else {
				// On failure nothing is sent and the purchase stays owned, so the inventory pass
				// in a later setup can try to consume it again.
				Log.v(TAG, "Error while consuming: " + result);
			}
			Log.v(TAG, "End consumption flow.");

		}
	};

	/**
	 * The dialog cannot be cancelled, so the back key cannot dismiss it while the send runs.
	 */
	private void showProgressBar() {
		layout_progress = (RelativeLayout) getLayoutInflater().inflate(R.layout.progressbar, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout_progress).setCancelable(false)
				.setInverseBackgroundForced(false).show();
	}
}
