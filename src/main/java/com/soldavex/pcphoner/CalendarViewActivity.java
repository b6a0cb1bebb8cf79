package com.soldavex.pcphoner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarViewActivity extends Activity {
	private Context context;

	private GridView gridView;
	private ImageButton button_pre;
	private ImageButton button_next;
	private Button button_path;
	private TextView textView_yearMonth;

	private int year_today;
	private int month_today;
	private int day_today;
	private int day_dayOfWeekStart;
	private int day_lastDay;

	private CalendarAdapter adapter;

	private ArrayList<String> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview);

		init();
		setListener();
	}

	private void init() {
		context = CalendarViewActivity.this;

		gridView = (GridView) findViewById(R.id.gridView);
		button_pre = (ImageButton) findViewById(R.id.button_pre);
		button_next = (ImageButton) findViewById(R.id.button_next);
		textView_yearMonth = (TextView) findViewById(R.id.textView_yearMonth);
		button_path = (Button) findViewById(R.id.button_path);
		
		Calendar c = Calendar.getInstance();
		initCalendar(c);
	}
	
	private void setListener()
	{
		button_pre.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				// Adding a month clamps the day to the target month's length, e.g. Jan 31 plus one
				// month gives Feb 28 or 29.
				c.set(year_today, month_today, day_today);
				c.add(Calendar.MONTH, -1);
				
				initCalendar(c);
			}
		});
		
		button_next.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				c.set(year_today, month_today, day_today);
				c.add(Calendar.MONTH, 1);
				
				initCalendar(c);
			}
		});
		
		button_path.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The selection is an index into the whole list, headers and blanks included, so
				// the list lookup returns the day text.
				int selection = adapter.getSelection();
				String day = arrayList.get(selection);
				String month = "";
				String year = "";
				
				// Pads a single-digit day, e.g. "7" becomes "07".
				if(day.length() == 1)
					day = "0"+day;
				// The month is 0-based, so 2 becomes "03".
				if((month_today+1) < 10)
					month = "0"+(month_today+1);
				else
					month = ""+(month_today+1);
				// Keeps the last two digits of a four-digit year, e.g. 2024 becomes "24".
				year = (year_today+"").substring(2);
				
				Intent intent = new Intent();
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				intent.putExtra("day", day);
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			}
		});
	}

	private void initCalendar(Calendar c) {
		getYearMonthDay(c);
		initCalendarData(c);
		
		arrayList = new ArrayList<String>();
		initDayOfWeekString();
		initDayOfMonthString();

		// A fresh adapter is built for every month, so its selection starts over.
		adapter = new CalendarAdapter(context, arrayList);
		gridView.setAdapter(adapter);
	}

	private void getYearMonthDay(Calendar c)
	{
		year_today = c.get(Calendar.YEAR);
		month_today = c.get(Calendar.MONTH);
		day_today = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void initCalendarData(Calendar c) {
		textView_yearMonth.setText(year_today+"/"+((month_today+1) < 10 ? "0"+(month_today+1):(month_today+1)));
		
		day_lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Moves c back to the first of the month, e.g. day 15 plus -14 gives day 1. Runs after the
		// month length is read.
		c.add(Calendar.DATE, -day_today + 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so a month starting Wednesday (4) gets 3 leading
		// blanks.
		day_dayOfWeekStart = c.get(Calendar.DAY_OF_WEEK);
		
		Log.v("pcphoner", ""+year_today);
		Log.v("pcphoner", ""+month_today);
		Log.v("pcphoner", "" + day_today);
		Log.v("pcphoner", ""+day_lastDay);
		Log.v("pcphoner", ""+day_dayOfWeekStart);
	}

	private void initDayOfWeekString() {
		for(int i = 0 ; i < 7; i++)
		{
			// The string array needs at least seven entries.
			String[] array_week = context.getResources().getStringArray(R.array.day_of_week);
			arrayList.add(array_week[i]);
		}
	}

	private void initDayOfMonthString() {
		for(int i = 0 ; i < day_dayOfWeekStart - 1; i++)
		{
			arrayList.add("");
		}
		for(int i = 0 ; i < day_lastDay; i++)
		{
			arrayList.add("" + (i + 1));
		}
	}
}
