package com.soldavex.pcphoner.network;

import android.os.Handler;

import java.util.Vector;

/**
 * Fetches one day's location records. Message 1 carries them oldest first; 2 means none came.
 */
public class ReceiveLocationFileThread extends Thread {
	private Handler handler;
	private String id;
	private String yy, mm, dd;

	public ReceiveLocationFileThread(Handler handler, String id, String yy, String mm, String dd) {
		this.handler = handler;
		this.id = id;
		this.yy = yy;
		this.mm = mm;
		this.dd = dd;
		start();
	}

	@Override
	public void run() {
		Vector<String> list = ConstantInfo.request("/location", "id", id, "date", yy + mm + dd);
		if (list == null || list.isEmpty()) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendMessage(handler.obtainMessage(1, list));
		}
	}
}
