package com.soldavex.pcphoner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldavex.pcphoner.moreview.SettingsActivity;
import com.soldavex.pcphoner.moreview.VersionActivity;

import java.util.Calendar;

/**
 * The start: the user's id, one button for each screen, and the end-of-service notice.
 */
public class MainActivity extends Activity {
	private final int RC_ENDTIME = 1;
	private final int RC_PURCHASE = 2;

	private Context context;
	private SharedPreferences prefs;

	private EditText editText_id;
	private Button button_locationNow;
	private Button button_locationRequest;
	private Button button_settings;
	private Button button_version;
	private Button button_purchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		init();
		setListener();
		showEndTimeMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK)
			return;
		if(requestCode == RC_ENDTIME){
			startActivityForResult(new Intent(context, PurchaseActivity.class), RC_PURCHASE);
		}else if(requestCode == RC_PURCHASE){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("id", data.getStringExtra("id"));
			editor.putString("end", data.getStringExtra("end"));
			editor.commit();
		}
	}

	private void init() {
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		editText_id = (EditText) findViewById(R.id.editText_id);
		button_locationNow = (Button) findViewById(R.id.button_locationNow);
		button_locationRequest = (Button) findViewById(R.id.button_locationRequest);
		button_settings = (Button) findViewById(R.id.button_settings);
		button_version = (Button) findViewById(R.id.button_version);
		button_purchase = (Button) findViewById(R.id.button_purchase);

		editText_id.setText(prefs.getString("id", ""));
	}

	private void setListener() {
		button_locationNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLocation(1);
			}
		});

		button_locationRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLocation(2);
			}
		});

		button_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, SettingsActivity.class);
				i.putExtra("id", saveId());
				startActivity(i);
			}
		});

		button_version.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveId();
				startActivity(new Intent(context, VersionActivity.class));
			}
		});

		button_purchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveId();
				startActivityForResult(new Intent(context, PurchaseActivity.class), RC_PURCHASE);
			}
		});
	}

	/**
	 * The id field stands in for sign-in: what it holds is the id the screens use.
	 */
	private String saveId() {
		String id = editText_id.getText().toString().trim();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("id", id);
		editor.commit();
		return id;
	}

	private void showLocation(int which) {
		Intent i = new Intent(context, LocationViewActivity.class);
		i.putExtra("id", saveId());
		i.putExtra("gcm_id", prefs.getString("gcm_id", ""));
		i.putExtra("which", which);
		startActivity(i);
	}

	/**
	 * Opens the notice while an end of service is stored, unless it was ticked off today.
	 */
	private void showEndTimeMessage() {
		String end = prefs.getString("end", "");
		if(end.equals(""))
			return;
		Calendar c = Calendar.getInstance();
		// EndTimeMessageActivity writes the day as the 0-based month and the day, unseparated.
		String today = c.get(Calendar.MONTH) + "" + c.get(Calendar.DAY_OF_MONTH);
		if(prefs.getBoolean("checkbox_endtime_check", false) && today.equals(prefs.getString("checkbox_endtime_day", "")))
			return;

		long remain = Long.parseLong(end) - System.currentTimeMillis();
		Intent i = new Intent(context, EndTimeMessageActivity.class);
		i.putExtra("remain_over", remain < 0 ? -1 : 1);
		i.putExtra("dif_day", (int) (remain / (24 * 60 * 60 * 1000L)));
		i.putExtra("dif_hour", (int) (remain / (60 * 60 * 1000L) % 24));
		startActivityForResult(i, RC_ENDTIME);
	}
}
