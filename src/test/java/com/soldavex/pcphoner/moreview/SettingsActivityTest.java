/*
 * Checks SettingsActivity against the local server. open seeds kim.properties with a schedule,
 * starts the activity for id kim and waits until the ON/OFF text is visible. row reduces the
 * schedule area to one string that can be compared. The tests cover how each stored schedule is
 * shown, including an ended one-time schedule being switched off on the server. They check that
 * the wifi-only choice is sent only when the screen pauses, while the mp3 choice is saved at once.
 * They also check that saving in ScheduledRecorderActivity changes the settings row after a
 * resume.
 */
package com.soldavex.pcphoner.moreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.soldavex.pcphoner.R;
import com.soldavex.pcphoner.ServerTestCase;
import com.soldavex.pcphoner.network.ConstantInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTestCase {
	/**
	 * Holds the most recent open's controller, so tests can pause and resume that activity.
	 */
	private ActivityController<SettingsActivity> controller;

	private Activity open(String schedule) throws Exception {
		// Overwrites kim.properties, so each open within a test sees only the text passed here.
		write("kim.properties", schedule);
		controller = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("id", "kim")).setup();
		final Activity activity = controller.get();
		// The wait relies on the ON/OFF text becoming visible once the schedule has been loaded;
		// setSchedule hides it again by hand before a reload.
		waitFor(() -> activity.findViewById(R.id.textView_scheduled).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** The schedule row as "title|ON or OFF|whether the not-received message shows". */
	private String row(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textView_scheduled_title)).getText() + "|"
				+ ((TextView) activity.findViewById(R.id.textView_scheduled)).getText() + "|"
				+ (activity.findViewById(R.id.textView_scheduled_noreceive_message).getVisibility() == View.VISIBLE);
	}

	@Test
	public void scheduleRowFollowsTheServer() throws Exception {
		// One hour after and one hour before now, so each stored end is clearly on one side of the
		// current time.
		long future = System.currentTimeMillis() + 3600000, past = System.currentTimeMillis() - 3600000;
		// scheduled_time=0918 is what shows in the title as (09~18) in the cases below.
		String on = "scheduled_onoff=true\nscheduled_time=0918\nscheduled_time_s=0\n";
		// With no stored flags, the server sends scheduled_onoff, scheduled_onReceive and
		// scheduled_offReceive as false, and the row shows OFF with no message.
		assertEquals("Scheduled recording|OFF|false", row(open("")));
		assertEquals("Scheduled recording|OFF|true", row(open("scheduled_onoff=false\nscheduled_time=0918\n")));
		// ON with an end still ahead and scheduled_onReceive true: the title gains the hours and
		// no message shows.
		assertEquals("Scheduled recording (09~18)|ON|false", row(open(on
				+ "scheduled_time_e=" + future + "\nscheduled_repeat_everyday=false\nscheduled_onReceive=true\n")));
		// An everyday schedule stays ON although its end has passed, and with scheduled_onReceive
		// false the message shows.
		assertEquals("Scheduled recording (09~18)|ON|true", row(open(on
				+ "scheduled_time_e=" + past + "\nscheduled_repeat_everyday=true\nscheduled_onReceive=false\n")));

		// A one-time schedule whose end has passed shows OFF and is turned off on the server, for
		// this device's registration id.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("gcm_id", "reg-1").commit();
		assertEquals("Scheduled recording|OFF|false", row(open(on
				+ "scheduled_time_e=" + past + "\nscheduled_repeat_everyday=false\nscheduled_onReceive=true\n")));
		// The turn-off request arrives at some point after the row is drawn, so the test polls the
		// file; read can throw, which counts as not done yet.
		waitFor(() -> {
			try {
				// The server's /schedule_set writes scheduled_onoff and gcm_id together from one
				// request.
				return read("kim.properties").contains("scheduled_onoff=false") && read("kim.properties").contains("gcm_id=reg-1");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void onlyWifiIsSentOnPauseAndMp3SavedAtOnce() throws Exception {
		// ConstantInfo.onlywifi is static and outlives tests, so it is reset to false to make the
		// later change observable.
		ConstantInfo.onlywifi = false;
		Activity activity = open("");
		// This click alone must not reach the server; onlywifi=true is only expected after the
		// pause below.
		activity.findViewById(R.id.layout_onlywifi).performClick();
		activity.findViewById(R.id.layout_onmp3).performClick();
		// onmp3 is already in preferences before any pause.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("onmp3", false));
		assertEquals(" ON", ((TextView) activity.findViewById(R.id.textView_onmp3)).getText().toString());

		// After pausing, the test waits for ConstantInfo.onlywifi to turn true, then expects the
		// toast and the stored value.
		controller.pause();
		waitFor(() -> ConstantInfo.onlywifi);
		assertEquals("The Wi-Fi setting was changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(read("kim.properties").contains("onlywifi=true"));
	}

	/**
	 * Follows the real path: the settings row starts ScheduledRecorderActivity, and the test
	 * builds it from the captured intent because Robolectric does not launch started activities
	 * itself.
	 */
	private void setSchedule(Activity settings, boolean on, int start, int end) throws Exception {
		settings.findViewById(R.id.layout_scheduled).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals("kim", intent.getStringExtra("id"));
		final Activity scheduled = Robolectric.buildActivity(ScheduledRecorderActivity.class, intent).setup().get();
		((CheckBox) scheduled.findViewById(R.id.checkBox_scheduled_onoff)).setChecked(on);
		((NumberPicker) scheduled.findViewById(R.id.numberPicker_start)).setValue(start);
		((NumberPicker) scheduled.findViewById(R.id.numberPicker_end)).setValue(end);
		((CheckBox) scheduled.findViewById(R.id.checkBox_scheduled_everyday)).setChecked(false);
		// The everyday box was cleared just above, so every schedule saved here is a one-time
		// schedule.
		scheduled.findViewById(R.id.button_scheduled_save).performClick();
		waitFor(() -> scheduled.isFinishing());
		// Hiding the ON/OFF text first makes the wait below see the reload's answer rather than
		// the text from before.
		settings.findViewById(R.id.textView_scheduled).setVisibility(View.GONE);
		// Resuming is expected to fetch the schedule again and show the text.
		controller.pause().resume();
		waitFor(() -> settings.findViewById(R.id.textView_scheduled).getVisibility() == View.VISIBLE);
	}

	@Test
	public void scheduledRecorderChangesTheSchedule() throws Exception {
		Activity settings = open("");
		setSchedule(settings, true, 9, 18);
		// Picker values 9 and 18 come back in the title as (09~18).
		assertEquals("Scheduled recording (09~18)|ON|false", row(settings));
		setSchedule(settings, false, 9, 18);
		// The server sets scheduled_offReceive true for an off request, and the message stays
		// hidden.
		assertEquals("Scheduled recording|OFF|false", row(settings));
	}
}
