package server.veltevia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VelteVia ad server, on loopback at the manifest's veltevia.ad_server_url.
 * POST .../batch: one request a line ("z=<type>&key=value..."), answered with
 * {"t": server time (s), "r": [one reply per line, in order]} from the data files in
 * stubs/server/data/veltevia ("{server}" in them becomes this server's URL); ad units and flows
 * name their campaign under "campaign". GET /assets/<name> serves the placeholder assets. Every
 * batch is printed and kept in {@link #batches}.
 */
public class AdServer {

	static final Path DATA = Paths.get("stubs/server/data/veltevia");

	/** The server's URL, without a trailing slash. */
	public static String url;
	/** Each batch received: its query string, a newline, then its body. */
	public static final List<String> batches = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\"veltevia.ad_server_url\"\\s+android:value=\"([^\"]+?)/?\"").matcher(manifest);
			m.find();
			url = m.group(1);
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(url).getPort()), 0);
			server.createContext("/", AdServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "veltevia-ad-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply;
		try {
			if (path.endsWith("/batch")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				batches.add(ex.getRequestURI().getRawQuery() + "\n" + body);
				System.out.println("[veltevia-server] batch " + ex.getRequestURI().getRawQuery() + "\n" + body.trim());
				JSONArray r = new JSONArray();
				for (String line : body.split("\n"))
					if (!line.isEmpty())
						r.put(answer(params(line)));
				reply = new JSONObject().put("t", System.currentTimeMillis() / 1000).put("r", r).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				Path asset = DATA.resolve("assets").resolve(Paths.get(path).getFileName().toString());
				if (!path.startsWith("/assets/") || !Files.isRegularFile(asset)) {
					System.out.println("[veltevia-server] no asset " + path);
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				reply = Files.readAllBytes(asset);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static Map<String, String> params(String line) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static Object answer(Map<String, String> p) throws Exception {
		String type = String.valueOf(p.get("z"));
		switch (type) {
			case "active_adunits":
				return data("adunits.json");
			case "engagement_flows":
				return new JSONObject().put("a", data("flows.json"));
			case "preview_campaign":
				return select(data("adunits.json"), "campaign", p.get("b"));
			case "campaign_preview_engagement_flows":
				return new JSONObject().put("a", select(data("flows.json"), "campaign", p.get("b")));
			case "preview_engagement_flows":
				return new JSONObject().put("a", select(data("flows.json"), "i", p.get("i")));
			case "example_objects":
				return new JSONObject(read("examples.json"));
			default:
				// stats lines and anything else are only acknowledged
				return new JSONObject();
		}
	}

	private static JSONArray data(String file) throws Exception {
		return new JSONArray(read(file));
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8).replace("{server}", url);
	}

	private static JSONArray select(JSONArray items, String key, String value) throws Exception {
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).optString(key).equals(value))
				result.put(items.getJSONObject(i));
		return result;
	}
}
