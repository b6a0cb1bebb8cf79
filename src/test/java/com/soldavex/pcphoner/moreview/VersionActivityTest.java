/*
 * Checks that VersionActivity shows the three versions the server returns, each as an integer
 * divided by 100 with two decimals (353 shows as 3.53). It also checks the app's built-in version,
 * which the test expects to be 3.52.
 */
package com.soldavex.pcphoner.moreview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.soldavex.pcphoner.R;
import com.soldavex.pcphoner.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest extends ServerTestCase {

	@Test
	public void showsTheServersVersionsAndTheBuiltInOne() throws Exception {
		// /version takes p_new and pr_new from server.properties and p_current from the user's
		// file.
		write("server.properties", "p_new=353\npr_new=360\n");
		write("kim.properties", "p_current=351\n");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id", "kim").commit();
		Activity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
		TextView current = activity.findViewById(R.id.textView_pcphoner_current);
		// Waits on the built-in version's text; the test expects the other three to be set by
		// then.
		waitFor(() -> current.getText().length() > 0);
		assertEquals("3.53", ((TextView) activity.findViewById(R.id.textView_pcphone_new)).getText().toString());
		assertEquals("3.51", ((TextView) activity.findViewById(R.id.textView_pcphone_current)).getText().toString());
		assertEquals("3.60", ((TextView) activity.findViewById(R.id.textView_pcphoner_new)).getText().toString());
		// This value comes from no server file, since none holds 352.
		assertEquals("3.52", current.getText().toString());
	}
}
