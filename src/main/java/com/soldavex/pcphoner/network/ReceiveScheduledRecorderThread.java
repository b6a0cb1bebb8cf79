package com.soldavex.pcphoner.network;

import android.os.Handler;

import java.util.HashMap;

/**
 * Fetches the scheduled recording settings. Message 2 carries them as a map.
 */
public class ReceiveScheduledRecorderThread extends Thread {
	private Handler handler;
	private String id;

	public ReceiveScheduledRecorderThread(Handler handler, String id) {
		this.handler = handler;
		this.id = id;
		start();
	}

	@Override
	public void run() {
		HashMap<String, String> map = ConstantInfo.requestMap("/schedule", "id", id);
		if (map != null) {
			handler.sendMessage(handler.obtainMessage(2, map));
		}
	}
}
