/*
 * Settings screen with three rows: an only-Wi-Fi toggle, an MP3 toggle and a link to scheduled
 * recording. onCreate finds the views and wires the listeners. onResume starts a
 * scheduled-recording query with the handler, whose case 2 turns a map of string values into
 * cached preferences and into the scheduled row's text, color and message visibility. The MP3
 * toggle is saved to preferences at once. The only-Wi-Fi choice waits in temp_onlywifi and is sent
 * in onPause, only when it differs from ConstantInfo.onlywifi, which changes only when the handler
 * gets what 1.
 */
package com.soldavex.pcphoner.moreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.pcphoner.R;
import com.soldavex.pcphoner.network.ConstantInfo;
import com.soldavex.pcphoner.network.ReceiveScheduledRecorderThread;
import com.soldavex.pcphoner.network.SendOnlyWifiCheckThread;
import com.soldavex.pcphoner.network.SendScheduledRecorderThread;

import java.util.HashMap;

public class SettingsActivity extends Activity {

	private Context context;
	private SharedPreferences prefs;
	
	/**
	 * Mirror of the "onmp3" preference, read in setInitialValue and flipped and written back on
	 * each tap of the MP3 row.
	 */
	private boolean bool_onmp3;
	/**
	 * Pending only-Wi-Fi choice shown on screen, seeded from ConstantInfo.onlywifi and copied back
	 * there only in handler case 1.
	 */
	private boolean temp_onlywifi;
	
	/**
	 * Taken from the launching intent's "id" extra and passed to each network thread and to
	 * ScheduledRecorderActivity; getStringExtra gives null when the extra is absent.
	 */
	private String id;
	
	private RelativeLayout layout_onlywifi;
	private TextView textView_onlywifi;
	private RelativeLayout layout_onmp3;
	private TextView textView_onmp3;
	private RelativeLayout layout_scheduled;
	private TextView textView_scheduled;
	private TextView textView_scheduled_title;
	private TextView textView_scheduled_noreceive_message;
	private TextView textView_scheduled_onReceiving;
	
	
	/**
	 * Built during activity construction on the main thread, so its messages run there and may
	 * touch views; only what 1 and what 2 are handled.
	 */
	private Handler handler = new Handler(){
		
		@Override
    	public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			case 1:	//온리와이파이 변경 성공
				// Until this message arrives ConstantInfo.onlywifi keeps its old value, so a later
				// onPause still sees a difference and sends again.
				ConstantInfo.onlywifi = temp_onlywifi;
				Toast.makeText(context, R.string.settings_onlywifi_success, Toast.LENGTH_SHORT).show();
				break;
				
			case 2:	//녹음 예약 정보 수신
				
				// All values are strings; keys read below are scheduled_onoff, scheduled_time,
				// scheduled_time_s, scheduled_time_e, scheduled_repeat_everyday,
				// scheduled_onReceive and scheduled_offReceive.
				HashMap<String, String> map = (HashMap<String, String>)msg.obj;
				
				String onoff = map.get("scheduled_onoff");
				String time = map.get("scheduled_time");
				String time_s = map.get("scheduled_time_s");
				String long_end = map.get("scheduled_time_e");
				String repeat_everyday = map.get("scheduled_repeat_everyday");
				
				String onReceive = map.get("scheduled_onReceive");
				String offReceive = map.get("scheduled_offReceive");
				
				Log.v("pcphoner", "예약녹음 : " + onoff + ", " + time + ", " + repeat_everyday + ", " + onReceive + ", " + offReceive);
				
				// Only onoff, time and repeat_everyday are cached; commit writes synchronously
				// before the row is updated.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("scheduled_onoff", onoff);
				editor.putString("scheduled_time", time);
				editor.putString("scheduled_repeat_everyday", repeat_everyday);
				editor.commit();
				
				// Three cases: schedule off or missing, a one-time schedule, and a daily schedule;
				// only the one-time case looks at the end time.
				if(onoff==null || onoff.equals("false")){
					
					// The no-receive message is shown when offReceive is not "true" and either it
					// is not "false" or a time exists; e.g. offReceive "false" with time null
					// hides it, with time "0912" shows it.
					if(!offReceive.equals("true") && (!offReceive.equals("false") || time!=null)){
						String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
						textView_scheduled_title.setText(title);
						textView_scheduled.setText("OFF");
						textView_scheduled.setVisibility(View.VISIBLE);
						textView_scheduled_title.setVisibility(View.VISIBLE);
						textView_scheduled_noreceive_message.setVisibility(View.VISIBLE);
						textView_scheduled_onReceiving.setVisibility(View.GONE);
						textView_scheduled.setTextColor(Color.rgb(153, 153, 153));
					}else{
						String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
						textView_scheduled_title.setText(title);
						textView_scheduled.setText("OFF");
						textView_scheduled.setVisibility(View.VISIBLE);
						textView_scheduled_title.setVisibility(View.VISIBLE);
						textView_scheduled_noreceive_message.setVisibility(View.GONE);
						textView_scheduled_onReceiving.setVisibility(View.GONE);
						textView_scheduled.setTextColor(Color.rgb(153, 153, 153));
					}
					
					
				}else if(!repeat_everyday.equals("true")){
					
					// One-time schedule: scheduled_time_e is parsed as epoch milliseconds and
					// compared with now; once past, the row shows OFF and an "off_r" request is
					// sent with the stored gcm_id, or "" when none is stored.
					if(System.currentTimeMillis() > Long.parseLong(long_end)){	//예약넘어감
						
						String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
						textView_scheduled_title.setText(title);
						textView_scheduled.setText("OFF");
						textView_scheduled.setVisibility(View.VISIBLE);
						textView_scheduled_title.setVisibility(View.VISIBLE);
						textView_scheduled_noreceive_message.setVisibility(View.GONE);
						textView_scheduled_onReceiving.setVisibility(View.GONE);
						textView_scheduled.setTextColor(Color.rgb(153, 153, 153));
						String gcmId = prefs.getString("gcm_id", "");
						new SendScheduledRecorderThread(handler, gcmId, id, "off_r", "", "", "", "");
						
					}else{	//예약안넘어감
						
						// Before the end time the row reads ON; the accent color is used only when
						// onReceive is "true", otherwise the text is grey and the no-receive
						// message is shown.
						if(onReceive.equals("true")){
							String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
							// time is split after its first two characters, e.g. "0912" gives
							// title + " (09~12)", so time must be at least two characters long.
							textView_scheduled_title.setText(title + " (" + time.substring(0, 2) + "~" + time.substring(2) + ")");
							textView_scheduled.setText("ON");
							textView_scheduled.setVisibility(View.VISIBLE);
							textView_scheduled_title.setVisibility(View.VISIBLE);
							textView_scheduled_noreceive_message.setVisibility(View.GONE);
							textView_scheduled_onReceiving.setVisibility(View.GONE);
							textView_scheduled.setTextColor(Color.rgb(51, 187, 187));
						}else{
							String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
							textView_scheduled_title.setText(title + " (" + time.substring(0, 2) + "~" + time.substring(2) + ")");
							textView_scheduled.setText("ON");
							textView_scheduled.setVisibility(View.VISIBLE);
							textView_scheduled_title.setVisibility(View.VISIBLE);
							textView_scheduled_noreceive_message.setVisibility(View.VISIBLE);
							textView_scheduled_onReceiving.setVisibility(View.GONE);
							textView_scheduled.setTextColor(Color.rgb(153, 153, 153));
						}
						
					}
					
				}else{
					
					// Daily schedule: no end-time check, and the same ON display as an unexpired
					// one-time schedule.
					if(onReceive.equals("true")){
						String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
						textView_scheduled_title.setText(title + " (" + time.substring(0, 2) + "~" + time.substring(2) + ")");
						textView_scheduled.setText("ON");
						textView_scheduled.setVisibility(View.VISIBLE);
						textView_scheduled_title.setVisibility(View.VISIBLE);
						textView_scheduled_noreceive_message.setVisibility(View.GONE);
						textView_scheduled_onReceiving.setVisibility(View.GONE);
						textView_scheduled.setTextColor(Color.rgb(51, 187, 187));
					}else{
						String title = SettingsActivity.this.getResources().getString(R.string.settings_scheduled_title);
						textView_scheduled_title.setText(title + " (" + time.substring(0, 2) + "~" + time.substring(2) + ")");
						textView_scheduled.setText("ON");
						textView_scheduled.setVisibility(View.VISIBLE);
						textView_scheduled_title.setVisibility(View.VISIBLE);
						textView_scheduled_noreceive_message.setVisibility(View.VISIBLE);
						textView_scheduled_onReceiving.setVisibility(View.GONE);
						textView_scheduled.setTextColor(Color.rgb(153, 153, 153));
					}
				}
				
				break;
			}
			
			
		}
	};
	
	
	/**
	 * init must run first, since the listeners use the views and id it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		init();
		setListener();
		setTouchListener();
	}

	/**
	 * Runs on each return to this screen, including from ScheduledRecorderActivity, so the
	 * scheduled row is refreshed after edits there; handler case 2 applies the resulting map.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//저장된 예약이 있는지 확인
		new ReceiveScheduledRecorderThread(handler, id);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends only when the pending choice differs from the global one; with no active network a
		// toast is shown, and temp_onlywifi keeps the choice for the next pause.
		if(ConstantInfo.onlywifi != temp_onlywifi){
			if(isNetworkOn()){
				new SendOnlyWifiCheckThread(handler, id, temp_onlywifi);
			}else{
				Toast.makeText(context, R.string.settings_networkoff, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void init() {
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		id = getIntent().getStringExtra("id");
		
		layout_onlywifi = (RelativeLayout)findViewById(R.id.layout_onlywifi);
		textView_onlywifi = (TextView)findViewById(R.id.textView_onlywifi);
		
		layout_onmp3 = (RelativeLayout)findViewById(R.id.layout_onmp3);
		textView_onmp3 = (TextView)findViewById(R.id.textView_onmp3);
		
		layout_scheduled = (RelativeLayout)findViewById(R.id.layout_scheduled);
		textView_scheduled = (TextView)findViewById(R.id.textView_scheduled);
		textView_scheduled_title = (TextView)findViewById(R.id.textView_scheduled_title);
		textView_scheduled_noreceive_message = (TextView)findViewById(R.id.textView_scheduled_noreceive_message);
		textView_scheduled_onReceiving = (TextView)findViewById(R.id.textView_scheduled_onReceiving);
		
		setInitialValue();
	}
	
	
	/**
	 * Restores both toggles from ConstantInfo and preferences and hides the scheduled views until
	 * handler case 2 sets them.
	 */
	private void setInitialValue() {
		
		temp_onlywifi = ConstantInfo.onlywifi;
		
		if(ConstantInfo.onlywifi){
			textView_onlywifi.setText("ON");
			textView_onlywifi.setTextColor(Color.rgb(51, 187, 187));
		}else{
			textView_onlywifi.setText("OFF");
			textView_onlywifi.setTextColor(Color.rgb(153, 153, 153));
		}
		
		bool_onmp3 = prefs.getBoolean("onmp3", false);
		if(bool_onmp3){
			textView_onmp3.setText(" ON");
			textView_onmp3.setTextColor(Color.rgb(51, 187, 187));
		}else{
			textView_onmp3.setText("OFF");
			textView_onmp3.setTextColor(Color.rgb(153, 153, 153));
		}
		
		textView_scheduled.setVisibility(View.GONE);
		textView_scheduled_title.setVisibility(View.GONE);
		textView_scheduled_noreceive_message.setVisibility(View.GONE);
	}

	
	private void setListener() {
		
		layout_onlywifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the pending value and its label change here; nothing is sent until onPause.
				if(temp_onlywifi){
					temp_onlywifi = false;
					textView_onlywifi.setText("OFF");
					textView_onlywifi.setTextColor(Color.rgb(153, 153, 153));
				}else{
					temp_onlywifi = true;
					textView_onlywifi.setText("ON");
					textView_onlywifi.setTextColor(Color.rgb(51, 187, 187));
				}
			}
		});
		
		layout_onmp3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Field, label and preference change together on each tap, so the MP3 choice
				// persists without waiting for onPause.
				SharedPreferences.Editor editor = prefs.edit();
				
				if(bool_onmp3){
					bool_onmp3 = false;
					textView_onmp3.setText("OFF");
					textView_onmp3.setTextColor(Color.rgb(153, 153, 153));
					
					editor.putBoolean("onmp3", false);
				}else{
					bool_onmp3 = true;
					textView_onmp3.setText(" ON");
					textView_onmp3.setTextColor(Color.rgb(51, 187, 187));
					
					editor.putBoolean("onmp3", true);
				}
				
				editor.commit();
			}
		});
		
		layout_scheduled.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the same id on so the next screen works on the same account.
				Intent i = new Intent(context, ScheduledRecorderActivity.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});
		
	}
	
	
	/**
	 * Touch listeners only tint the row; returning false leaves the event unconsumed, so the click
	 * listeners still fire.
	 */
	private void setTouchListener(){
		
		layout_onlywifi.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBackgroundColor(layout_onlywifi, event);
				return false;
			}
		});
		
		layout_onmp3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBackgroundColor(layout_onmp3, event);
				return false;
			}
		});
	}
	
	
	/**
	 * ACTION_DOWN tints the row and ACTION_UP restores white; other actions such as moves leave
	 * the color unchanged.
	 */
	private void setBackgroundColor(RelativeLayout layout, MotionEvent e){
		
		int action = e.getAction();
		if(action==MotionEvent.ACTION_DOWN){
			layout.setBackgroundColor(Color.rgb(0xdd, 0xff, 0xff));
		}else if(action==MotionEvent.ACTION_UP){
			layout.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		}
	}
	
	/**
	 * True when any active network exists, whatever its type; any exception from the lookup yields
	 * false.
	 */
	private boolean isNetworkOn(){
		boolean bool = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork != null){
				bool = true;
			}
		}catch(Exception e){
		}
		return bool;
	}
}
