/*
 * Binds a list of maps, one per SMS, to rows that show a direction icon, the phone number, a
 * formatted date and the message text, and lets the user toggle a row's selection by tapping it.
 * Each map's "selection" value, "1" for unselected and "2" for selected, is the only selection
 * state. getView paints the background from it and the click listener flips it in place. Callers
 * read it through getSelectionCount and getItemSelection. The list is held by reference, not
 * copied, so the caller's maps are the ones changed.
 */
package com.soldavex.pcphoner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A data adapter for the SMS ListView.
 */
public class SmsAdapter extends BaseAdapter {

	/**
	 * Each map holds the keys date (milliseconds as text), inout, phone, message, selection and
	 * num; getView calls equals on inout and selection, so both must be present.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public SmsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated only when none is given, so every field, listener
		// and background below is set again for the current position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.smslist, null);
			convertView.setBackgroundColor(Color.WHITE);
		}

		ImageView imageView_smsInOut = (ImageView) convertView.findViewById(R.id.imageView_smsInOut);
		TextView textView_phone = (TextView) convertView.findViewById(R.id.textView_phone);
		TextView textView_date = (TextView) convertView.findViewById(R.id.textView_date);
		TextView textView_message = (TextView) convertView.findViewById(R.id.textView_message);

		final HashMap<String, String> map = list.get(position);
		String date = map.get("date");
		String inout = map.get("inout");
		String phone = map.get("phone");
		String message = map.get("message");
		final String selection = map.get("selection");

		// Any value other than "in" or "out" leaves the image as it was.
		if (inout.equals("in")) {
			imageView_smsInOut.setImageResource(R.drawable.inmessage);
		} else if (inout.equals("out")) {
			imageView_smsInOut.setImageResource(R.drawable.outmessage);
		}
		textView_phone.setText(phone);
		textView_message.setText(message);
		textView_date.setText(getTime(date));

		// A new listener is attached on each bind, capturing this row's map and view, so a
		// recycled view always toggles the map it currently shows.
		final View v = convertView;
		// toggle the row's selection state ("1" = unselected, "2" = selected)
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (map.get("selection").equals("1")) {
					v.setBackgroundColor(Color.rgb(221, 221, 204));
					map.put("selection", "2");
				} else {
					v.setBackgroundColor(Color.WHITE);
					map.put("selection", "1");
				}
			}
		});
		// Only "1" paints white; any other value shows the selected colour.
		if (selection.equals("1")) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.rgb(221, 221, 204));
		}
		return convertView;
	}

	/**
	 * Formats in the default time zone as MM.dd_HH.mm.ss, for example March 5 at 09:07:03 becomes
	 * "03.05_09.07.03"; null or non-numeric input fails in parseLong and yields "".
	 */
	private String getTime(String milli) {
		try {
			long ms = Long.parseLong(milli);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(ms);

			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);

			// The conditional mixes String and int, so the padded value or the plain number is
			// concatenated before the separator.
			String M = (month < 10 ? "0" + month : month) + ".";
			String d = (day < 10 ? "0" + day : day) + "_";
			String H = (hour < 10 ? "0" + hour : hour) + ".";
			String m = (minute < 10 ? "0" + minute : minute) + ".";
			String s = (second < 10 ? "0" + second : second) + "";
			return M + d + H + m + s;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Counts only rows whose selection is exactly "2", which is the value the click listener
	 * writes.
	 */
	public int getSelectionCount() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("selection").equals("2")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Writes into the shared map; the row's colour changes only the next time getView binds it.
	 */
	public void setItemSelection(int index, String s) {
		list.get(index).put("selection", s);
	}

	public String getItemSelection(int index) {
		return list.get(index).get("selection");
	}

	public String getItemDate(int index) {
		return list.get(index).get("date");
	}

	/**
	 * Returns null when the map has no "num" entry.
	 */
	public String getItemNum(int index) {
		return list.get(index).get("num");
	}
}
