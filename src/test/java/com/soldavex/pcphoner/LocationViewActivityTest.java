package com.soldavex.pcphoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LocationViewActivityTest extends ServerTestCase {
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yy.MM.dd_HH.mm.ss");

	private Activity activity;

	private String today() {
		return new SimpleDateFormat("yyMMdd").format(new Date());
	}

	private String secondsAgo(long seconds) {
		return TIME.format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	private Activity open(String id, int which) {
		Intent i = new Intent().putExtra("id", id).putExtra("gcm_id", "g1").putExtra("which", which);
		activity = Robolectric.buildActivity(LocationViewActivity.class, i).setup().get();
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private GoogleMap map() {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void locationNowShowsTheNewestRecord() throws Exception {
		write("kim/" + today() + ".txt", "37.50,127.00,network," + secondsAgo(900) + ",40\n"
				+ "37.56,126.97,gps," + secondsAgo(300) + ",12\n");
		open("kim", 1);
		waitFor(() -> !text(R.id.location_time).equals(""));

		assertEquals("Location", text(R.id.textView_location_title));
		assertEquals("gps", text(R.id.location_source_content));
		assertEquals("5 minute ago", text(R.id.location_time_ago));
		assertEquals("12 m", text(R.id.location_accuracy_meter));
		assertEquals(1, map().markers.size());
		assertEquals(37.56, map().markers.get(0).position.latitude, 1e-9);
		assertEquals(126.97, map().camera.target.longitude, 1e-9);
		assertEquals(15f, map().camera.zoom, 0f);

		open("lee", 1);
		waitFor(() -> text(R.id.location_address).equals("No location information"));
		assertEquals("No location information", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeAgoCountsSecondsMinutesOrHours() throws Exception {
		String[] expected = { "\\d+ second ago", "59 minute ago", "2 hour 5minute ago" };
		long[] ago = { 20, 59 * 60 + 10, 2 * 3600 + 5 * 60 + 10 };
		for (int k = 0; k < 3; k++) {
			write("kim/" + today() + ".txt", "37.56,126.97,gps," + secondsAgo(ago[k]) + "\n");
			open("kim", 1);
			waitFor(() -> !text(R.id.location_time).equals(""));
			assertTrue(text(R.id.location_time_ago), text(R.id.location_time_ago).matches(expected[k]));
		}
	}

	@Test
	public void locationOnRequestShowsThePhonesFixOrItsSourceOff() throws Exception {
		write("kim/" + today() + ".txt", "37.56,126.97,gps," + secondsAgo(120) + ",8\n");
		open("kim", 2);
		waitFor(() -> !text(R.id.location_time).equals(""));
		assertEquals("Current location", text(R.id.textView_location_title));
		assertEquals("gps", text(R.id.location_source_content));
		assertEquals("2 minute ago", text(R.id.location_time_ago));
		assertEquals("8 m", text(R.id.location_accuracy_meter));
		assertEquals(37.56, map().markers.get(0).position.latitude, 1e-9);

		write("kim.properties", "source=off\n");
		open("kim", 2);
		waitFor(() -> "The phone's location source is off.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pathShowsThirtyPointsAPage() throws Exception {
		StringBuilder records = new StringBuilder();
		for (int n = 0; n < 45; n++) {
			records.append(37 + n / 100.0).append(",127.0,gps,").append(secondsAgo(4000 - n * 60)).append(",5\n");
		}
		write("kim/" + today() + ".txt", records.toString());
		open("kim", 1);
		waitFor(() -> !text(R.id.location_time).equals(""));

		activity.findViewById(R.id.imageView_showPath).performClick();
		Intent calendarIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CalendarViewActivity.class.getName(), calendarIntent.getComponent().getClassName());
		Activity calendar = Robolectric.buildActivity(CalendarViewActivity.class, calendarIntent).setup().get();
		calendar.findViewById(R.id.button_path).performClick();
		shadowOf(activity).receiveResult(calendarIntent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		waitFor(() -> text(R.id.location_address).startsWith("total point"));

		assertEquals("total point : 45", text(R.id.location_address));
		assertEquals("0 ~ 29", text(R.id.location_source_content));
		assertEquals(30, map().markers.size());
		assertEquals("29:gps,accuracy(5m)", map().markers.get(29).snippet);
		assertEquals(30, map().polylines.get(map().polylines.size() - 1).size());
		assertEquals(37.0, map().camera.bounds.southwest.latitude, 1e-9);
		assertEquals(37.29, map().camera.bounds.northeast.latitude, 1e-9);

		activity.findViewById(R.id.imageView_next).performClick();
		assertEquals("30 ~ 44", text(R.id.location_source_content));
		assertEquals(15, map().markers.size());
		activity.findViewById(R.id.imageView_next).performClick();
		assertEquals("30 ~ 44", text(R.id.location_source_content));
		activity.findViewById(R.id.imageView_pre).performClick();
		assertEquals("0 ~ 29", text(R.id.location_source_content));
		assertEquals(30, map().markers.size());
	}
}
