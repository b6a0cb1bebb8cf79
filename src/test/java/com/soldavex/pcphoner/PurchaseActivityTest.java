/*
 * Checks PurchaseActivity against the local test server and the IabHelper on the test classpath.
 * While purchases are unpaid, every one of the nine plan buttons must log an unpaid result for its
 * own sku, and no kim.properties may be written. Then one paid purchase of the three-month light
 * plan must finish the activity with RESULT_OK. Its result carries the id and an end time about
 * three months ahead, and the server must have saved that same end time.
 */
package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.soldavex.pcphoner.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends ServerTestCase {

	@Test
	public void unpaidSendsNothingAndPaidReturnsTheServersEnd() throws Exception {
		// The id set here is the one the result must echo, and it names the server's file
		// kim.properties.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id", "kim").commit();
		Activity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		// buttons[b] and skus[b] pair up by index, so reordering one array without the other makes
		// each assertion check the wrong sku.
		int[] buttons = { R.id.button_oneMonth, R.id.button_threeMonths, R.id.button_sixMonths,
				R.id.button_oneMonth_light, R.id.button_threeMonths_light, R.id.button_sixMonths_light,
				R.id.button_oneMonth_5g, R.id.button_threeMonths_5g, R.id.button_sixMonths_5g };
		String[] skus = { "one1month", "three3month", "six6month", "one1month_light", "three3month_light",
				"six6month_light", "one1month_5g", "three3month_5g", "six6month_5g" };
		for (int b = 0; b < buttons.length; b++) {
			activity.findViewById(buttons[b]).performClick();
			String sku = skus[b];
			// The space after the sku makes the match exact, because IabResult's text puts "
			// (response" right after it, so "one1month" never matches a "one1month_light" log.
			assertTrue(sku, ShadowLog.getLogsForTag("---").stream()
					.anyMatch(log -> log.msg.startsWith("Purchase finished: ") && log.msg.contains("not paid for " + sku + " ")));
		}
		// With no request expected there is no condition for waitFor to poll, so settle only
		// leaves time for a request that should not have been made.
		settle();
		// read gives "" for an absent file, so this fails if any unpaid click reached /purchase,
		// which saves the file.
		assertEquals("", read("kim.properties"));

		// Only the next flow is paid: launchPurchaseFlow clears the flag again, so later clicks
		// and tests start unpaid.
		IabHelper.setNextPurchasePaid(true);
		activity.findViewById(R.id.button_threeMonths_light).performClick();
		// The activity can only finish after the server's reply is handled, and waitFor keeps the
		// main looper running until then.
		waitFor(() -> activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("kim", result.getStringExtra("id"));
		long end = Long.parseLong(result.getStringExtra("end"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 3);
		// With no stored end, the server adds three months to the later of now and 0, so end is
		// about now plus three months; one minute of slack covers the time between the request and
		// this line.
		assertTrue(Math.abs(end - c.getTimeInMillis()) < 60000);
		// The same epoch-millisecond value must be stored under end= in the user's file.
		assertTrue(read("kim.properties").contains("end=" + end));
	}
}
