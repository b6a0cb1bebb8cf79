package com.soldavex.pcphoner.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Sends a consumed purchase. Message 1 carries the id and the new end of service; 2 means the
 * server did not take it.
 */
public class SendPurchaseThread extends Thread {
	private Handler handler;
	private String id;
	private String userInfo;

	public SendPurchaseThread(Handler handler, String id, String userInfo) {
		this.handler = handler;
		this.id = id;
		this.userInfo = userInfo;
		start();
	}

	@Override
	public void run() {
		HashMap<String, String> map = ConstantInfo.requestMap("/purchase", "id", id, "info", userInfo);
		if (map == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		Bundle b = new Bundle();
		b.putString("id", map.get("id"));
		b.putString("end", map.get("end"));
		Message msg = handler.obtainMessage(1);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
