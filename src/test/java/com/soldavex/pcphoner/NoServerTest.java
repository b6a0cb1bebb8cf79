package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.soldavex.pcphoner.moreview.SettingsActivity;
import com.soldavex.pcphoner.moreview.VersionActivity;
import com.soldavex.pcphoner.network.ConstantInfo;
import com.soldavex.pcphoner.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** With the server out of reach, each screen stays as its code says. */
@RunWith(RobolectricTestRunner.class)
public class NoServerTest {

	@Test
	public void failedRequestsLeaveEachScreenAsTheCodeSays() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		ConstantInfo.server = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id", "kim").commit();

		Activity location = Robolectric.buildActivity(LocationViewActivity.class, new Intent().putExtra("id", "kim")).setup().get();
		ServerTestCase.waitFor(() -> "No location information".equals(
				((TextView) location.findViewById(R.id.location_address)).getText().toString()));

		Activity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		IabHelper.setNextPurchasePaid(true);
		purchase.findViewById(R.id.button_oneMonth).performClick();
		ServerTestCase.waitFor(() -> "The purchase could not be sent to the server.".equals(ShadowToast.getTextOfLatestToast()));

		Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("id", "kim")).setup().get();
		Activity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
		ServerTestCase.settle();
		assertEquals(View.GONE, settings.findViewById(R.id.textView_scheduled).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.textView_scheduled_onReceiving).getVisibility());
		assertEquals("", ((TextView) version.findViewById(R.id.textView_pcphoner_current)).getText().toString());
	}
}
