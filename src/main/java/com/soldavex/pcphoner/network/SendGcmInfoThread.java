package com.soldavex.pcphoner.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Asks the watched phone, through the server, for a fresh fix. Message 3 carries it, 4 means the
 * phone's location source is off, 2 means no fix came.
 */
public class SendGcmInfoThread extends Thread {
	private Handler handler;
	private String id;
	private String gcm_id;
	private String type;

	public SendGcmInfoThread(Handler handler, String id, String gcm_id, String type) {
		this.handler = handler;
		this.id = id;
		this.gcm_id = gcm_id;
		this.type = type;
		start();
	}

	@Override
	public void run() {
		Vector<String> reply = ConstantInfo.request("/request", "id", id, "gcm_id", gcm_id, "type", type);
		String[] fix = (reply == null || reply.isEmpty()) ? new String[0] : reply.get(0).split(",", -1);
		if (fix.length == 1 && fix[0].equals("off")) {
			handler.sendEmptyMessage(4);
		} else if (fix.length == 5) {
			Bundle b = new Bundle();
			b.putString("lat", fix[0]);
			b.putString("lon", fix[1]);
			b.putString("accuracy", fix[2]);
			b.putString("source", fix[3]);
			b.putString("time", fix[4]);
			Message msg = handler.obtainMessage(3);
			msg.setData(b);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(2);
		}
	}
}
