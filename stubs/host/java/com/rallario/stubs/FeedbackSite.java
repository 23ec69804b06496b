/*
 * Stand-in for the feedback server that com.ai.feedbacklib.FeedbackApi talks to, at /Feedback/api on
 * port 8080 (the feedback.url property points the app here). POST stores a client's feedback
 * (fromclient=false stores a reply to that client); GET with clientid answers that client's records
 * as a JSON array: with getall=true all of them, else the replies it has not fetched yet.
 */
package com.rallario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackSite implements HttpHandler {
	/** The feedback URL the tests give the app through -Dfeedback.url. */
	public static final String URL = "http://feedback.example:8080/Feedback/api";

	/** One request: its method and its parameters (query or form). */
	public static class Request {
		public final String method;
		public final Map<String, String> params;

		Request(String method, Map<String, String> params) {
			this.method = method;
			this.params = params;
		}
	}

	private static class Record {
		String clientId, content, time;
		boolean fromClient, fetched;
	}

	private static final List<Record> records = new ArrayList<>();
	private static final List<Request> requests = new ArrayList<>();

	public static void install() {
		SiteServer.addContext(8080, "/Feedback/api", new FeedbackSite());
	}

	/** The requests received so far, oldest first. */
	public static synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String form = "GET".equals(method) ? ex.getRequestURI().getRawQuery()
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = parse(form);
		String clientId = params.get("clientid");
		String answer;
		synchronized (FeedbackSite.class) {
			requests.add(new Request(method, params));
			if (clientId == null || clientId.isEmpty() || "null".equals(clientId)) {
				answer = null;
			} else if ("POST".equals(method)) {
				Record r = new Record();
				r.clientId = clientId;
				r.content = params.get("feedbackcontent");
				r.fromClient = !"false".equals(params.get("fromclient"));
				r.time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date());
				records.add(r);
				answer = "ok";
			} else {
				boolean all = "true".equals(params.get("getall"));
				JSONArray array = new JSONArray();
				for (Record r : records) {
					if (r.clientId.equals(clientId) && (all || !r.fromClient && !r.fetched)) {
						r.fetched = true;
						array.put(new JSONObject(Map.of("feedbackContent", r.content, "fromClient", r.fromClient,
								"id", new JSONObject(Map.of("feedbackTime", r.time)))));
					}
				}
				answer = array.toString();
			}
		}
		byte[] body = (answer == null ? "clientid missing" : answer).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(answer == null ? 400 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parses a=1&b=2 (a leading '&' and empty pairs are skipped). */
	static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
