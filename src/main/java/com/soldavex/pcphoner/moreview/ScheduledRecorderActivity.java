package com.soldavex.pcphoner.moreview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.soldavex.pcphoner.R;
import com.soldavex.pcphoner.network.SendScheduledRecorderThread;

import java.util.Calendar;

/**
 * Sets the scheduled recording: on or off, a start and an end hour, and whether it repeats every
 * day. It opens on the schedule SettingsActivity last stored and closes once the server took the
 * new one.
 */
public class ScheduledRecorderActivity extends Activity {

	private Context context;
	private SharedPreferences prefs;
	
	private String id;
	
	private CheckBox checkBox_onoff;
	private NumberPicker numberPicker_start;
	private NumberPicker numberPicker_end;
	private CheckBox checkBox_everyday;
	private Button button_save;
	
	/**
	 * Message 3 confirms the new schedule.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==3){
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduled);
		
		init();
		setListener();
	}
	
	private void init() {
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		id = getIntent().getStringExtra("id");
		
		checkBox_onoff = (CheckBox)findViewById(R.id.checkBox_scheduled_onoff);
		numberPicker_start = (NumberPicker)findViewById(R.id.numberPicker_start);
		numberPicker_end = (NumberPicker)findViewById(R.id.numberPicker_end);
		checkBox_everyday = (CheckBox)findViewById(R.id.checkBox_scheduled_everyday);
		button_save = (Button)findViewById(R.id.button_scheduled_save);
		
		numberPicker_start.setMinValue(0);
		numberPicker_start.setMaxValue(23);
		numberPicker_end.setMinValue(0);
		numberPicker_end.setMaxValue(23);
		
		// scheduled_time is the start hour and the end hour, two digits each, e.g. "0918".
		String time = prefs.getString("scheduled_time", "");
		checkBox_onoff.setChecked("true".equals(prefs.getString("scheduled_onoff", "false")));
		checkBox_everyday.setChecked("true".equals(prefs.getString("scheduled_repeat_everyday", "false")));
		if(time != null && time.length() == 4){
			numberPicker_start.setValue(Integer.parseInt(time.substring(0, 2)));
			numberPicker_end.setValue(Integer.parseInt(time.substring(2)));
		}
	}
	
	private void setListener() {
		
		button_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int start = numberPicker_start.getValue();
				int end = numberPicker_end.getValue();
				String time = (start < 10 ? "0" + start : "" + start) + (end < 10 ? "0" + end : "" + end);
				
				// The next start at that hour, today or tomorrow, and its end hours later: the next
				// day when the end hour is not after the start hour.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, start);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				if(c.getTimeInMillis() <= System.currentTimeMillis()){
					c.add(Calendar.DATE, 1);
				}
				long time_s = c.getTimeInMillis();
				c.add(Calendar.HOUR_OF_DAY, end > start ? end - start : end - start + 24);
				long time_e = c.getTimeInMillis();
				
				String gcmId = prefs.getString("gcm_id", "");
				new SendScheduledRecorderThread(handler, gcmId, id, checkBox_onoff.isChecked() ? "on" : "off",
						time, time_s + "", time_e + "", checkBox_everyday.isChecked() + "");
			}
		});
	}
}
