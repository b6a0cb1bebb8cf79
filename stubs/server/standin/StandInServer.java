/*
 * Stand-in for the app's server and the watched phone behind it, which cannot be had here. It
 * answers the app's requests (see the README) from plain text files in a data folder:
 *   <dataDir>/<id>/<yymmdd>.txt   the location records the phone uploaded that day
 *   <dataDir>/<id>.properties     onlywifi, scheduled_*, gcm_id, end, p_current, source
 *   <dataDir>/server.properties   p_new, pr_new
 * Run: java stubs/server/standin/StandInServer.java [port, 8080] [dataDir, data]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class StandInServer {
	private static final String[] SCHEDULE = { "time", "time_s", "time_e", "repeat_everyday" };
	private static final String[] FLAGS = { "scheduled_onoff", "scheduled_onReceive", "scheduled_offReceive" };

	private final File dir;

	private StandInServer(File dir) {
		this.dir = dir;
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, File dir) throws IOException {
		final StandInServer standIn = new StandInServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> standIn.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "data");
		start(port, dir);
		System.out.println("stand-in server on 127.0.0.1:" + port + ", data in " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		String reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), query);
		} catch (Exception e) {
			reply = null;
		}
		byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String answer(String path, HashMap<String, String> query) throws IOException {
		String id = query.get("id");
		Properties props = load(new File(dir, id + ".properties"));
		switch (path) {
		case "/location":
			File day = new File(dir, id + "/" + query.get("date") + ".txt");
			return day.exists() ? new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8) : "";
		case "/request":
			return fix(id, props);
		case "/purchase":
			String sku = query.get("info").split(",")[1];
			int months = sku.startsWith("one1month") ? 1 : sku.startsWith("three3month") ? 3 : sku.startsWith("six6month") ? 6 : 0;
			if (months == 0) {
				return null;
			}
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(Math.max(end.getTimeInMillis(), Long.parseLong(props.getProperty("end", "0"))));
			end.add(Calendar.MONTH, months);
			props.setProperty("end", end.getTimeInMillis() + "");
			save(id, props);
			return "id=" + id + "\nend=" + end.getTimeInMillis() + "\n";
		case "/schedule":
			StringBuilder schedule = new StringBuilder();
			for (String flag : FLAGS) {
				props.putIfAbsent(flag, "false");
			}
			for (String key : props.stringPropertyNames()) {
				if (key.startsWith("scheduled_")) {
					schedule.append(key).append('=').append(props.getProperty(key)).append('\n');
				}
			}
			return schedule.toString();
		case "/schedule_set":
			// The stand-in phone takes the change at once and confirms it.
			boolean on = query.get("onoff").equals("on");
			props.setProperty("scheduled_onoff", on + "");
			props.setProperty("gcm_id", query.getOrDefault("gcm_id", ""));
			props.setProperty(on ? "scheduled_onReceive" : "scheduled_offReceive", "true");
			for (String key : SCHEDULE) {
				props.setProperty("scheduled_" + key, query.getOrDefault(key, ""));
			}
			save(id, props);
			return "ok\n";
		case "/onlywifi":
			props.setProperty("onlywifi", query.get("value"));
			save(id, props);
			return "ok\n";
		case "/version":
			Properties server = load(new File(dir, "server.properties"));
			return "p_new=" + server.getProperty("p_new", "") + "\np_current=" + props.getProperty("p_current", "")
					+ "\npr_new=" + server.getProperty("pr_new", "") + "\n";
		default:
			return null;
		}
	}

	/** Plays the phone: its newest record, as lat,lon,accuracy,source,time. */
	private String fix(String id, Properties props) throws IOException {
		if (props.getProperty("source", "").equals("off")) {
			return "off\n";
		}
		File[] days = new File(dir, id).listFiles((folder, name) -> name.endsWith(".txt"));
		String newestDay = null;
		for (File f : days == null ? new File[0] : days) {
			if (newestDay == null || f.getName().compareTo(newestDay) > 0) {
				newestDay = f.getName();
			}
		}
		if (newestDay == null) {
			return "";
		}
		List<String> records = Files.readAllLines(new File(dir, id + "/" + newestDay).toPath(), StandardCharsets.UTF_8);
		records.removeIf(r -> r.trim().isEmpty());
		if (records.isEmpty()) {
			return "";
		}
		String[] r = records.get(records.size() - 1).trim().split(",");
		return r[0] + "," + r[1] + "," + (r.length > 4 ? r[4] : "") + "," + r[2] + "," + r[3] + "\n";
	}

	private static Properties load(File file) throws IOException {
		Properties props = new Properties();
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
		}
		return props;
	}

	private void save(String id, Properties props) throws IOException {
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, id + ".properties"));
		props.store(out, null);
		out.close();
	}
}
