package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldavex.pcphoner.moreview.SettingsActivity;
import com.soldavex.pcphoner.moreview.VersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private Intent tap(Activity main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheScreensWithTheId() {
		prefs.edit().putString("gcm_id", "g1").commit();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) main.findViewById(R.id.editText_id)).setText("kim");

		Intent now = tap(main, R.id.button_locationNow);
		assertEquals(LocationViewActivity.class.getName(), now.getComponent().getClassName());
		assertEquals("kim", now.getStringExtra("id"));
		assertEquals("g1", now.getStringExtra("gcm_id"));
		assertEquals(1, now.getIntExtra("which", 0));
		assertEquals(2, tap(main, R.id.button_locationRequest).getIntExtra("which", 0));
		Intent settings = tap(main, R.id.button_settings);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("kim", settings.getStringExtra("id"));
		assertEquals(VersionActivity.class.getName(), tap(main, R.id.button_version).getComponent().getClassName());
		assertEquals(PurchaseActivity.class.getName(), tap(main, R.id.button_purchase).getComponent().getClassName());
		assertEquals("kim", prefs.getString("id", ""));
	}

	@Test
	public void endTimeNoticeLeadsToPurchaseAndKeepsItsEnd() {
		prefs.edit().putString("end", (System.currentTimeMillis() + 84 * 3600000L) + "").commit();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(3, notice.getIntExtra("dif_day", 0));
		Activity message = Robolectric.buildActivity(EndTimeMessageActivity.class, notice).setup().get();
		assertEquals("3 days left", ((TextView) message.findViewById(R.id.textView_endTime)).getText().toString());

		message.findViewById(R.id.button_endTime_purchase).performClick();
		shadowOf(main).receiveResult(notice, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		Intent purchase = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("id", "kim").putExtra("end", "1900000000000"));
		assertEquals("1900000000000", prefs.getString("end", ""));

		prefs.edit().putString("end", (System.currentTimeMillis() - 1000) + "").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(-1, shadowOf(main).getNextStartedActivity().getIntExtra("remain_over", 0));

		Calendar c = Calendar.getInstance();
		prefs.edit().putBoolean("checkbox_endtime_check", true)
				.putString("checkbox_endtime_day", c.get(Calendar.MONTH) + "" + c.get(Calendar.DAY_OF_MONTH)).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
