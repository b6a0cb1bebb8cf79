/*
 * Shows three version strings delivered to the handler as a map, plus a built-in current version
 * for this app. onCreate resolves the id from preferences, then starts ReceiveVersionThread with
 * it and the handler. Handler what 1 formats p_new, p_current and pr_new by putting a dot after
 * the first character, and only then fills in the built-in version.
 */
package com.soldavex.pcphoner.moreview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.soldavex.pcphoner.R;
import com.soldavex.pcphoner.network.ReceiveVersionThread;

import java.util.HashMap;

public class VersionActivity extends Activity {

	private Context context;
	private SharedPreferences prefs;
	
	private String id;
	
	private TextView textView_pcphone_new;
	private TextView textView_pcphone_current;
	private TextView textView_pcphoner_new;
	private TextView textView_pcphoner_current;
	
	private Handler handler = new Handler(){
		
		@Override
    	public void handleMessage(Message msg) {
			// Each value needs at least one character; "352" becomes "3.52".
			if(msg.what==1){
				HashMap<String, String> map = (HashMap<String, String>)msg.obj;
				
				String p_new = map.get("p_new");
				String p_current = map.get("p_current");
				String pr_new = map.get("pr_new");
				
				textView_pcphone_new.setText(p_new.substring(0, 1) + "." + p_new.substring(1));
				textView_pcphone_current.setText(p_current.substring(0, 1) + "." + p_current.substring(1));
				textView_pcphoner_new.setText(pr_new.substring(0, 1) + "." + pr_new.substring(1));
				
				setCurrentVersion();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		
		init();
		
		// Started after init, so id is already resolved.
		new ReceiveVersionThread(handler, id);
	}
	
	
	private void init() {
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		textView_pcphone_new = (TextView)findViewById(R.id.textView_pcphone_new);
		textView_pcphone_current = (TextView)findViewById(R.id.textView_pcphone_current);
		textView_pcphoner_new = (TextView)findViewById(R.id.textView_pcphoner_new);
		textView_pcphoner_current = (TextView)findViewById(R.id.textView_pcphoner_current);
		
		getIdAndPhoneNumber();
	}
	
	
	/**
	 * Checks default preferences first and falls back to the "PCP" preferences file when id is
	 * empty there.
	 */
	public void getIdAndPhoneNumber(){
		
		id = prefs.getString("id", "");
		if(id.equals("")){
			getOldIdAndPhone();
		}
	}
	
	private void getOldIdAndPhone(){
		// This local prefs hides the field, so the field still refers to the default preferences
		// afterwards.
		SharedPreferences prefs = this.getSharedPreferences("PCP", Context.MODE_PRIVATE);
		id = prefs.getString("id", "");
	}
	
	
	private void setCurrentVersion(){
		// Same dot rule as the handler: 352 becomes "352", split into "3" and "52", shown as
		// "3.52".
		int v = 352;
		String version = v + "";
		String version1 = version.substring(0, 1);
		String version2 = version.substring(1);
		version = version1 + "." + version2;
		textView_pcphoner_current.setText(version);
	}
}
