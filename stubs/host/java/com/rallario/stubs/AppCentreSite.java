/*
 * Stand-in for the app-centre servers on port 8080: games.example's /feature_appserver/recommands
 * (a small catalogue, less the installed packages named in pi) with its feature images (plain
 * one-colour PNGs) and the /moregames/ page, and analytics.example's /dmdata/ReceiveServlet, which
 * keeps the events it is sent.
 */
package com.rallario.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AppCentreSite {
	/** The catalogue: game name, company name, package, image colour. */
	public static final String[][] GAMES = {
			{ "Bubble Pop", "Example Games", "com.example.bubblepop", "d32f2f" },
			{ "Tile Quest", "Sample Studio", "com.example.tilequest", "1976d2" },
			{ "Sky Racer", "Demo Works", "com.example.skyracer", "388e3c" } };
	private static final String BASE = "http://games.example:8080";

	private static final List<String> paths = new ArrayList<>();
	private static final List<Map<String, String>> events = new ArrayList<>();

	public static void install() {
		SiteServer.addContext(8080, "/feature_appserver/", AppCentreSite::games);
		SiteServer.addContext(8080, "/moregames/", AppCentreSite::games);
		SiteServer.addContext(8080, "/dmdata/ReceiveServlet", AppCentreSite::analytics);
	}

	/** The paths asked of games.example so far. */
	public static synchronized List<String> paths() {
		return new ArrayList<>(paths);
	}

	/** The analytics events received so far (their form fields). */
	public static synchronized List<Map<String, String>> events() {
		return new ArrayList<>(events);
	}

	static void games(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		synchronized (AppCentreSite.class) {
			paths.add(path);
		}
		if (path.equals("/feature_appserver/recommands")) {
			String pi = FeedbackSite.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("pi");
			List<String> installed = Arrays.asList(pi == null ? new String[0] : pi.split("="));
			JSONArray data = new JSONArray();
			for (String[] g : GAMES) {
				if (!installed.contains(g[2])) {
					data.put(new JSONObject(Map.of("gamename", g[0], "companyname", g[1],
							"marketuri", "market://details?id=" + g[2],
							"featureuri", BASE + "/feature_appserver/images/" + g[2] + ".png")));
				}
			}
			send(ex, 200, "application/json", new JSONObject(Map.of("data", data.toString())).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/moregames/")) {
			StringBuilder page = new StringBuilder("<html><body><h1>More Games</h1>");
			for (String[] g : GAMES) {
				page.append("<p><a href=\"market://details?id=").append(g[2]).append("\">").append(g[0]).append("</a> ").append(g[1]).append("</p>");
			}
			send(ex, 200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			for (String[] g : GAMES) {
				if (path.equals("/feature_appserver/images/" + g[2] + ".png")) {
					BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
					int[] pixels = new int[48 * 48];
					Arrays.fill(pixels, Integer.parseInt(g[3], 16));
					image.setRGB(0, 0, 48, 48, pixels, 0, 48);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(image, "png", png);
					send(ex, 200, "image/png", png.toByteArray());
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void analytics(HttpExchange ex) throws IOException {
		Map<String, String> event = FeedbackSite.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		synchronized (AppCentreSite.class) {
			events.add(event);
		}
		send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
