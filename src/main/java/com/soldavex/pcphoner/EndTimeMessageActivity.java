package com.soldavex.pcphoner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;

public class EndTimeMessageActivity extends Activity
{
	private TextView textView_endTime;
	private Button button_endTime_purchase;
	private CheckBox checkBox_check;
	
	int dif_day;
	int dif_hour;
	int remain_over;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endtime);
		
		init();
		setListener();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Runs on every stop while checked, not only on leaving via the button.
		if (checkBox_check.isChecked())
		{
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("checkbox_" + "endtime_check", true);
			// The month is 0-based and has no separator, e.g. March 5 is stored as "25".
			editor.putString("checkbox_" + "endtime_day", month+""+day);
			editor.commit();
		}
	}
	
	private void init()
	{
		textView_endTime = (TextView) findViewById(R.id.textView_endTime);
		button_endTime_purchase = (Button) findViewById(R.id.button_endTime_purchase);
		checkBox_check = (CheckBox) findViewById(R.id.checkBox_endTime_check);
		
		Intent i = getIntent();
		// A missing extra defaults to 0, which shows the remaining-time branch, not the over
		// message.
		remain_over = i.getIntExtra("remain_over", 0);
		dif_day = i.getIntExtra("dif_day", 0);
		dif_hour = i.getIntExtra("dif_hour", 0);
		showMessage();
	}
	
	private void showMessage()
	{
		// Any negative value means the time is over. Otherwise, whole days are shown when
		// positive, or hours when there are none.
		if(remain_over < 0)
		{
			textView_endTime.setTextColor(Color.rgb(200, 20, 20));
			textView_endTime.setText(R.string.endtime_over);
		}
		else
		{
			String message = "";
			if(dif_day > 0)
				message = dif_day+" "+getResources().getString(R.string.endtime_day);
			else
				message = dif_hour+" "+getResources().getString(R.string.endtime_hour);
			
			textView_endTime.setText(message);
		}
	}
	
	private void setListener()
	{
		button_endTime_purchase.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// OK is returned with no data. Leaving by back keeps the default cancelled result.
				setResult(Activity.RESULT_OK);
				finish();				
			}
		});
	}

}
