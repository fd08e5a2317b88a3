/*
 * Runs a JDK HttpServer on a free loopback port and sets the appnext.base property to its address
 * so the core's requests reach it; stop undoes both. Answers live in a path-keyed map that is read
 * afresh on each request, so answer can change them mid-test, even after the server starts. Every
 * request is logged before it is answered, and count and last search that log by path prefix.
 */
package com.appnext.appnextinterstitial;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad network's answers on 127.0.0.1, for the tests and the example: each path answers with
 * its status and body (a status 302 body is the redirect's target); appnext.base points the core
 * at it. The requests are kept as "METHOD path?query body".
 */
class AdNetwork {
	/**
	 * Paths the core requests for the two configs, the ads list and the end page; they are also
	 * the keys into answers.
	 */
	static final String CONFIG = "/tools/sdkhtml/rewarded/v13/fullscreen_config.txt";
	static final String REWARDED_CONFIG = "/tools/sdkhtml/rewarded/v13/rewarded_config.txt";
	static final String ADS = "/offerWallApi.aspx";
	static final String END_PAGE = "/tools/sdkhtml/rewarded/v14/index.html";

	/**
	 * The first ad has high-quality and 30-second video variants, and its click redirects to a
	 * market: link. The second has only videoUrl, and its click redirects to a web store page.
	 */
	static final String AD_ONE = "{\"bannerID\":\"b1\",\"adPackage\":\"com.example.one\",\"adTitle\":\"One\","
			+ "\"appURL\":\"https://admin.appnext.com/click/1\",\"videoUrl\":\"https://cdn.example/v1.mp4\","
			+ "\"videoUrlHigh\":\"https://cdn.example/v1_high.mp4\",\"videoUrlHigh30Sec\":\"https://cdn.example/v1_30.mp4\","
			+ "\"vid\":\"111\"}";
	static final String AD_TWO = "{\"bannerID\":\"b2\",\"adPackage\":\"com.example.two\",\"adTitle\":\"Two\","
			+ "\"appURL\":\"https://admin.appnext.com/click/2\",\"videoUrl\":\"https://cdn.example/v2.mp4\",\"vid\":\"222\"}";

	/**
	 * Each value is {Integer status, String body}. Concurrent collections are used because the
	 * server thread reads them while the test thread writes.
	 */
	final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
	final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	AdNetwork() throws IOException {
		answer(CONFIG, 200, "{\"progress_type\":\"clock\",\"progress_color\":\"ff0000\",\"progress_delay\":\"2\","
				+ "\"button_color\":\"00ff00\",\"button_text\":\"Get\",\"button_width\":\"120\",\"button_height\":\"-1\","
				+ "\"button_position\":\"topright\",\"can_close\":\"false\",\"close_delay\":\"3\",\"video_length\":\"30\"}");
		answer(REWARDED_CONFIG, 200, "{\"progress_type\":\"bar\",\"progress_color\":\"41adde\",\"progress_delay\":\"0\","
				+ "\"button_color\":\"ffffff\",\"button_text\":\"Install\",\"button_width\":\"-1\",\"button_height\":\"-1\","
				+ "\"button_position\":\"bottom\",\"can_close\":\"true\",\"close_delay\":\"0\",\"video_length\":\"15\"}");
		answer(ADS, 200, "{\"ads\":[" + AD_ONE + "," + AD_TWO + "]}");
		answer(END_PAGE, 200, "<html><body>Thank you</body></html>");
		// Click links answer with 302 redirects so the link resolution ends at the store address
		// given in Location.
		answer("/click/1", 302, "market://details?id=com.example.one");
		answer("/click/2", 302, "https://play.google.com/store/apps/details?id=com.elsewhere");
		answer("/AdOpened.aspx", 200, "ok");
		// Port 0 lets the OS choose a free port, which is read back below for appnext.base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Logged as the method, the full URI including the query, and the body, separated by
			// spaces. The body may contain spaces, but count and last only read the second field.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			// The answer is chosen by path alone, so the query string never changes it. A path
			// with no answer gets 404 with "not found".
			Object[] answer = answers.get(exchange.getRequestURI().getPath());
			int status = answer == null ? 404 : (Integer) answer[0];
			byte[] out = (answer == null ? "not found" : (String) answer[1]).getBytes(StandardCharsets.UTF_8);
			// For a 302 the body text becomes the Location header and is also sent as the body.
			if (status == 302)
				exchange.getResponseHeaders().add("Location", (String) answer[1]);
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(out);
			}
		});
		server.start();
		System.setProperty("appnext.base", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	void answer(String path, int status, String body) {
		answers.put(path, new Object[] { status, body });
	}

	/** The requests made to this path so far. */
	int count(String path) {
		// Matching is by prefix, so count("/click") would count requests to both /click/1 and
		// /click/2.
		int n = 0;
		for (String request : requests)
			if (request.split(" ")[1].startsWith(path))
				n++;
		return n;
	}

	/**
	 * Returns the most recent matching request, or null if none matched.
	 */
	String last(String path) {
		String found = null;
		for (String request : requests)
			if (request.split(" ")[1].startsWith(path))
				found = request;
		return found;
	}

	void stop() {
		// Stops at once with no grace delay, then clears the property so later code does not point
		// at a closed port.
		server.stop(0);
		System.clearProperty("appnext.base");
	}
}
