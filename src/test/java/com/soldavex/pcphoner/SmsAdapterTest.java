/*
 * Checks SmsAdapter's row views for two hand-built messages, one incoming and one outgoing an hour
 * later. For each row it checks the phone and message texts, the time stamp and the in or out
 * icon. It then clicks the rows to show that a click flips an item's selection and that
 * getSelectionCount counts the selected items.
 */
package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmsAdapterTest {

	/**
	 * Builds one item in the string-keyed form the adapter reads; the date is epoch milliseconds
	 * written as text.
	 */
	private HashMap<String, String> sms(String inout, String phone, long date, String message) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("inout", inout);
		map.put("phone", phone);
		map.put("date", date + "");
		map.put("message", message);
		// Every item starts at "1", and the clicks below show this counts as not selected: two
		// clicks bring the count to 2, not 0.
		map.put("selection", "1");
		return map;
	}

	@Test
	public void rowsShowTheMessageAndTapsToggleSelection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the milliseconds as they are, and the expected strings never show
		// them.
		c.set(2026, Calendar.MARCH, 5, 9, 7, 3);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(sms("in", "010-1234-5678", c.getTimeInMillis(), "hello"));
		// 3600000 ms is one hour, so the second row's time reads 10.07.03 where the first reads
		// 09.07.03.
		list.add(sms("out", "010-8765-4321", c.getTimeInMillis() + 3600000, "bye"));
		SmsAdapter adapter = new SmsAdapter(activity, list);
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);

		View row = adapter.getView(0, null, listView);
		assertEquals("010-1234-5678", ((TextView) row.findViewById(R.id.textView_phone)).getText().toString());
		assertEquals("hello", ((TextView) row.findViewById(R.id.textView_message)).getText().toString());
		// The expected text is month.day_hour.minute.second with two digits each, from the time
		// set above.
		assertEquals("03.05_09.07.03", ((TextView) row.findViewById(R.id.textView_date)).getText().toString());
		// getCreatedFromResId tells which drawable resource the ImageView was given: inmessage for
		// an "in" item.
		assertEquals(R.drawable.inmessage, shadowOf(((ImageView) row.findViewById(R.id.imageView_smsInOut)).getDrawable()).getCreatedFromResId());
		View row2 = adapter.getView(1, null, listView);
		assertEquals("03.05_10.07.03", ((TextView) row2.findViewById(R.id.textView_date)).getText().toString());
		assertEquals(R.drawable.outmessage, shadowOf(((ImageView) row2.findViewById(R.id.imageView_smsInOut)).getDrawable()).getCreatedFromResId());

		// Clicks go to the row views themselves, so the toggling has to be wired up inside
		// getView.
		row.performClick();
		row2.performClick();
		assertEquals(2, adapter.getSelectionCount());
		row.performClick();
		assertEquals(1, adapter.getSelectionCount());
		// Item 0 was clicked twice, so it is back to its starting "1".
		assertEquals("1", adapter.getItemSelection(0));
	}
}
