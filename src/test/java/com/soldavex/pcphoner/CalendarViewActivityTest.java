package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewActivityTest {

	@Test
	public void monthGridPagingAndPickedDay() {
		Activity activity = Robolectric.buildActivity(CalendarViewActivity.class).setup().get();
		TextView title = activity.findViewById(R.id.textView_yearMonth);
		GridView grid = activity.findViewById(R.id.gridView);

		Calendar c = Calendar.getInstance();
		assertEquals(String.format("%d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), title.getText().toString());
		c.set(Calendar.DAY_OF_MONTH, 1);
		int blanks = c.get(Calendar.DAY_OF_WEEK) - 1;
		CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
		assertEquals(7 + blanks + c.getActualMaximum(Calendar.DAY_OF_MONTH), adapter.getCount());
		assertEquals("Sun", adapter.getItem(0));
		assertEquals("Sat", adapter.getItem(6));
		assertEquals("", adapter.getItem(6 + blanks));
		assertEquals("1", adapter.getItem(7 + blanks));

		activity.findViewById(R.id.button_next).performClick();
		c.add(Calendar.MONTH, 1);
		assertEquals(String.format("%d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), title.getText().toString());
		activity.findViewById(R.id.button_pre).performClick();
		activity.findViewById(R.id.button_pre).performClick();
		c.add(Calendar.MONTH, -2);
		assertEquals(String.format("%d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), title.getText().toString());

		// Binds every cell as the grid does, taps a day other than today, then binds them all again
		// as a later layout pass does.
		adapter = (CalendarAdapter) grid.getAdapter();
		blanks = c.get(Calendar.DAY_OF_WEEK) - 1;
		int picked = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 7 ? 8 : 7;
		for (int p = 0; p < adapter.getCount(); p++) {
			adapter.getView(p, null, grid);
		}
		adapter.getView(6 + blanks + picked, null, grid).performClick();
		for (int p = 0; p < adapter.getCount(); p++) {
			adapter.getView(p, null, grid);
		}
		activity.findViewById(R.id.button_path).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(String.format("%02d", c.get(Calendar.YEAR) % 100), result.getStringExtra("year"));
		assertEquals(String.format("%02d", c.get(Calendar.MONTH) + 1), result.getStringExtra("month"));
		assertEquals("0" + picked, result.getStringExtra("day"));
	}

	@Test
	public void monthShorterThanTodaySelectsItsLastDay() {
		Activity activity = Robolectric.buildActivity(CalendarViewActivity.class).setup().get();
		ArrayList<String> days = new ArrayList<String>(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "", "1", "2", "3"));
		CalendarAdapter adapter = new CalendarAdapter(activity, days);
		for (int p = 0; p < adapter.getCount(); p++) {
			adapter.getView(p, null, (GridView) activity.findViewById(R.id.gridView));
		}
		assertEquals(Math.min(3, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) + "", adapter.getItem(adapter.getSelection()));
	}
}
