package com.soldavex.pcphoner.network;

import android.os.Handler;

import java.util.HashMap;

/**
 * Fetches the versions. Message 1 carries p_new, p_current and pr_new, sent only when all three
 * came.
 */
public class ReceiveVersionThread extends Thread {
	private Handler handler;
	private String id;

	public ReceiveVersionThread(Handler handler, String id) {
		this.handler = handler;
		this.id = id;
		start();
	}

	@Override
	public void run() {
		HashMap<String, String> map = ConstantInfo.requestMap("/version", "id", id);
		if (map == null) {
			return;
		}
		for (String key : new String[] { "p_new", "p_current", "pr_new" }) {
			if (map.get(key) == null || map.get(key).equals("")) {
				return;
			}
		}
		handler.sendMessage(handler.obtainMessage(1, map));
	}
}
