package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EndTimeMessageActivityTest {

	private String shown(int remainOver, int difDay, int difHour) {
		Intent i = new Intent().putExtra("remain_over", remainOver).putExtra("dif_day", difDay).putExtra("dif_hour", difHour);
		Activity activity = Robolectric.buildActivity(EndTimeMessageActivity.class, i).setup().get();
		return ((TextView) activity.findViewById(R.id.textView_endTime)).getText().toString();
	}

	@Test
	public void showsOverDaysOrHours() {
		assertEquals("Your service period is over.", shown(-1, 0, 0));
		assertEquals("3 days left", shown(1, 3, 12));
		assertEquals("5 hours left", shown(1, 0, 5));
	}

	@Test
	public void purchaseReturnsOkAndTickedBoxIsStoredOnStop() {
		ActivityController<EndTimeMessageActivity> controller = Robolectric.buildActivity(EndTimeMessageActivity.class).setup();
		EndTimeMessageActivity activity = controller.get();
		((CheckBox) activity.findViewById(R.id.checkBox_endTime_check)).setChecked(true);
		activity.findViewById(R.id.button_endTime_purchase).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		controller.pause().stop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Calendar c = Calendar.getInstance();
		assertTrue(prefs.getBoolean("checkbox_endtime_check", false));
		assertEquals(c.get(Calendar.MONTH) + "" + c.get(Calendar.DAY_OF_MONTH), prefs.getString("checkbox_endtime_day", ""));
	}
}
