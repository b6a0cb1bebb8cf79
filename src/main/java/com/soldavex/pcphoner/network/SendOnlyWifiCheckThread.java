package com.soldavex.pcphoner.network;

import android.os.Handler;

/**
 * Sends the only-wifi setting. Message 1 means the server took it.
 */
public class SendOnlyWifiCheckThread extends Thread {
	private Handler handler;
	private String id;
	private boolean onlywifi;

	public SendOnlyWifiCheckThread(Handler handler, String id, boolean onlywifi) {
		this.handler = handler;
		this.id = id;
		this.onlywifi = onlywifi;
		start();
	}

	@Override
	public void run() {
		if (ConstantInfo.request("/onlywifi", "id", id, "value", onlywifi + "") != null) {
			handler.sendEmptyMessage(1);
		}
	}
}
