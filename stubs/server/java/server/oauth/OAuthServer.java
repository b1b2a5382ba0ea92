package server.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the OAuth 1.0a providers twitter and tumblr: it answers the access-token exchange
 * (POST /<service>/oauth/access_token) on 127.0.0.1:18083, the manifest's oauth.server_url. It checks
 * the consumer key, the request token and verifier, and the HMAC-SHA1 signature (consumer secret
 * from stubs/server/data/oauth/consumers.properties, empty token secret), then hands out a new
 * access token. Every request is reported on System.out.
 */
public class OAuthServer {

	private static final int PORT = 18083;
	private static final Pattern PATH = Pattern.compile("/(twitter|tumblr)/oauth/access_token");
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			Properties consumers = new Properties();
			try (FileReader reader = new FileReader("stubs/server/data/oauth/consumers.properties")) {
				consumers.load(reader);
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", exchange -> handle(exchange, consumers));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "OAuthServer");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange, Properties consumers) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher service = PATH.matcher(path);
		TreeMap<String, String> params = new TreeMap<>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher m = HEADER_PARAM.matcher(authorization);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		System.out.println("[oauth] " + exchange.getRequestMethod() + " " + path + " " + params);
		String signature = params.remove("oauth_signature");
		String reply;
		int status = 401;
		if (!service.matches() || !"POST".equals(exchange.getRequestMethod())) {
			status = 404;
			reply = "unknown endpoint";
		} else if (!params.getOrDefault("oauth_consumer_key", "").equals(consumers.getProperty(service.group(1) + ".consumer_key"))) {
			reply = "unknown consumer";
		} else if (params.getOrDefault("oauth_token", "").isEmpty() || params.getOrDefault("oauth_verifier", "").isEmpty()) {
			reply = "missing request token or verifier";
		} else if (!sign(exchange, params, consumers.getProperty(service.group(1) + ".consumer_secret")).equals(signature)) {
			reply = "bad signature";
		} else {
			status = 200;
			// The reply here carries only the token and its secret, while Twitter's access-token
			// reply also gives user_id and screen_name.
			reply = "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID();
		}
		System.out.println("[oauth] " + status + " " + reply);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// The OAuth 1.0a signature base string of the request, signed with "<consumer secret>&".
	private static String sign(HttpExchange exchange, TreeMap<String, String> params, String consumerSecret) {
		StringBuilder normalized = new StringBuilder();
		// Only the Authorization header parameters go into this base string, whereas OAuth 1.0a
		// also adds the query and form-body parameters.
		params.forEach((k, v) -> normalized.append(normalized.length() == 0 ? "" : "&").append(encode(k)).append('=').append(encode(v)));
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
		String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key uses an empty token secret here, while OAuth 1.0a signs an access-token
			// request with the request token's secret after the "&".
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
