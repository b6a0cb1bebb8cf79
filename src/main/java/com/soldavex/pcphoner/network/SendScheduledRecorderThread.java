package com.soldavex.pcphoner.network;

import android.os.Handler;

/**
 * Sends a scheduled recording change. Message 3 means the server took it.
 */
public class SendScheduledRecorderThread extends Thread {
	private Handler handler;
	private String gcm_id;
	private String id;
	private String onoff;
	private String time;
	private String time_s;
	private String time_e;
	private String repeat_everyday;

	public SendScheduledRecorderThread(Handler handler, String gcm_id, String id, String onoff, String time,
			String time_s, String time_e, String repeat_everyday) {
		this.handler = handler;
		this.gcm_id = gcm_id;
		this.id = id;
		this.onoff = onoff;
		this.time = time;
		this.time_s = time_s;
		this.time_e = time_e;
		this.repeat_everyday = repeat_everyday;
		start();
	}

	@Override
	public void run() {
		if (ConstantInfo.request("/schedule_set", "gcm_id", gcm_id, "id", id, "onoff", onoff, "time", time,
				"time_s", time_s, "time_e", time_e, "repeat_everyday", repeat_everyday) != null) {
			handler.sendEmptyMessage(3);
		}
	}
}
