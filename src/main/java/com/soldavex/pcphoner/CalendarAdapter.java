package com.soldavex.pcphoner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Backs a calendar grid whose first seven items are weekday headers, followed by blank padding and
 * day numbers, laid out in rows of seven.
 */
public class CalendarAdapter extends BaseAdapter
{
	private ArrayList<String> arrayList;
	private Context context;
	/**
	 * Holds the last bound layout for each position so a click can clear the previously selected
	 * cell. Sized once from the list, so the list must not grow afterwards.
	 */
	private RelativeLayout[] layout_calendar;
	private int selection;
	
	private String today;

	public CalendarAdapter(Context context, ArrayList<String> arrayList)
	{
		this.context = context;
		this.arrayList = arrayList;
		layout_calendar = new RelativeLayout[arrayList.size()];
		
		Calendar c = Calendar.getInstance();
		// Clamped to the shown month's last day, the list's last item, so that a day is always selected.
		today = Math.min(c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(arrayList.get(arrayList.size() - 1))) + "";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_oneday, null);
		}
		
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout_calendar);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(arrayList.get(position));
		layout_calendar[position] = layout;
		
		// Column 0 is coloured red and column 6 blue. This relies on rows of exactly seven cells.
		if(position % 7 == 0)
			textView.setTextColor(Color.RED);
		else if(position % 7 == 6)
			textView.setTextColor(Color.BLUE);
		
		// Skips the seven header cells. Blank padding cells are also left unclickable.
		if(position > 6)
		{
			if(!arrayList.get(position).equals(""))
			{
				final int p = position;
				
				layout.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						layout_calendar[selection].setBackgroundColor
							(context.getResources().getColor(android.R.color.transparent));
						v.setBackgroundColor(context.getResources().getColor(R.color.color03));
						
						selection = p;
					}
				});
			}
		}
			
		
		// The highlight follows the device's current day of month, whatever month is shown, until
		// another day is tapped. Header and blank cells never match a day number.
		if(today.equals(arrayList.get(position)) && (selection == 0 || selection == position))
		{
			layout.setBackgroundColor(context.getResources().getColor(R.color.color03));
			selection = position;
		}
			
		
		return convertView;
	}

	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public int getSelection()
	{
		return selection;
	}
}
