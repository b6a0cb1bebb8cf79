package com.soldavex.pcphoner.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

/**
 * Values the screens and the network threads share, and the one place that asks the server.
 */
public class ConstantInfo {
	public static boolean onlywifi = false;
	// The server's address: this machine, where the stand-in server listens by default.
	public static String server = "http://127.0.0.1:8080";

	/**
	 * One GET to the server, the parameters given as name, value pairs. Returns the reply's
	 * non-empty lines, or null when the request fails.
	 */
	static Vector<String> request(String path, String... params) {
		Vector<String> lines = new Vector<String>();
		try {
			StringBuilder url = new StringBuilder(server + path);
			for (int i = 0; i < params.length; i += 2) {
				String value = params[i + 1] == null ? "" : params[i + 1];
				url.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
			in.close();
		} catch (Exception e) {
			return null;
		}
		return lines;
	}

	/** The same request for a reply of key=value lines; null when the request fails. */
	static HashMap<String, String> requestMap(String path, String... params) {
		Vector<String> lines = request(path, params);
		if (lines == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (String line : lines) {
			int i = line.indexOf('=');
			if (i > 0) {
				map.put(line.substring(0, i), line.substring(i + 1));
			}
		}
		return map;
	}
}
