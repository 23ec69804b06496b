/*
 * Stand-in for the three music search sites the app's searchers read (SearcherSoso, SearcherSogou,
 * SearcherTop100) and for the audio files their results link to. Each search page is computed from
 * the GBK-encoded query and the page number against stubs/sites/catalogue.txt, in the shape that
 * searcher parses; the files are the small mp3s in stubs/sites/. Served by SiteServer on port 80.
 */
package com.rallario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MusicSites implements HttpHandler {
	static final Path DIR = Paths.get("stubs", "sites");
	/** Rows on one result page of each site. */
	static final int PAGE = 2;
	private static final Charset GBK = Charset.forName("GBK");

	/** Paths served on port 80; a test may replace one through SiteServer.addContext and put back new MusicSites(). */
	public static final String[] PATHS = { "/fcgi-bin/m.q", "/all_song.so", "/down.so", "/search/index.php",
			"/download/download.php", "/file/" };

	private final List<String[]> songs = new ArrayList<>();

	public MusicSites() {
		try {
			for (String line : Files.readAllLines(DIR.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					songs.add(line.split("\\|"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void register(HttpServer server) {
		MusicSites sites = new MusicSites();
		for (String path : PATHS) {
			server.createContext(path, sites);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		StringBuilder html = new StringBuilder("<html><body>");
		if (path.startsWith("/file/")) {
			String[] song = song(path.substring("/file/".length(), path.lastIndexOf('.')));
			if (song == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "audio/mpeg", Files.readAllBytes(DIR.resolve(song[4])));
			}
			return;
		} else if (path.equals("/fcgi-bin/m.q")) {
			soso(html, q.get("w"), page(q.get("p")));
		} else if (path.equals("/all_song.so")) {
			sogou(html, q.get("query"), page(q.get("page")));
		} else if (path.equals("/search/index.php")) {
			top100(html, q.get("keyword"), page(q.get("pages")));
		} else {
			String id = path.equals("/down.so") ? q.get("id") : q.get("Productid");
			String[] song = song(id);
			if (song == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			if (path.equals("/down.so")) {
				html.append("<table class=\"linkbox\"><tr><td><a href=\"http://mp3.sogou.com/file/").append(id).append(ext(song))
						.append("\">").append(esc(song[0])).append("</a></td></tr></table><table><tr><td class=\"info2\"><strong>")
						.append(esc(song[0])).append("</strong> <strong>").append(esc(song[3])).append("</strong></td></tr></table>");
			} else {
				html.append("<ul><li class=\"No4\">大小：").append(esc(song[3])).append("</li><li class=\"No6\"><a href=\"file/")
						.append(id).append(ext(song)).append("\">下载</a></li></ul>");
			}
		}
		send(ex, 200, "text/html; charset=GBK", html.append("</body></html>").toString().getBytes(GBK));
	}

	private void soso(StringBuilder html, String words, int page) {
		html.append("<table>");
		for (int id : find(words, page)) {
			String[] s = songs.get(id);
			html.append("<tr onmouseout=\"this.className=''\"><td class=\"song\"><a>").append(esc(s[0]))
					.append("</a></td><td class=\"singer\"><a title=\"").append(esc(s[1])).append("\">").append(esc(s[1]))
					.append("</a></td><td class=\"album\"><a title=\"").append(esc(s[2])).append("\">").append(esc(s[2]))
					.append("</a></td><td class=\"size\">").append(esc(s[3])).append("</td><td class=\"data\">").append(id)
					.append('|').append(esc(s[0])).append("|http://cgi.music.soso.com/file/").append(id).append(ext(s))
					.append("|0</td></tr>");
		}
		html.append("</table>");
	}

	/** A query that names an artist gets the artist layout, any other the song list. */
	private void sogou(StringBuilder html, String words, int page) {
		String artist = null;
		for (String[] s : songs) {
			if (s[1].equalsIgnoreCase(String.join(" ", words(words)))) {
				artist = s[1];
			}
		}
		if (artist != null) {
			html.append("<div class=\"mbox1\"><h2 class=\"mtitle2\">").append(esc(artist)).append("</h2></div><table>");
		} else {
			html.append("<table>");
		}
		for (int id : find(words, page)) {
			String[] s = songs.get(id);
			String link = "window.open('down.so?id=" + id + "','_blank','width=400,height=300')";
			if (artist != null) {
				html.append("<tr class=\"tr2\"><td class=\"title\"><a>").append(esc(s[0])).append("</a></td><td><a target=\"_blank\" title=\"")
						.append(esc(s[2])).append("\">").append(esc(s[2])).append("</a></td><td><a title=\"链接\" onclick=\"").append(link)
						.append("\">链接</a></td></tr>");
			} else {
				html.append("<tr id=\"musicmc").append(id).append("\"><td class=\"songname\"><a title=\"").append(esc(s[0])).append("\">")
						.append(esc(s[0])).append("</a></td><td class=\"singger\"><a title=\"").append(esc(s[1])).append("\">")
						.append(esc(s[1])).append("</a></td><td nowrap>").append(esc(s[3])).append("</td><td><span class=\"cd3\"><a onclick=\"")
						.append(link).append("\">下载</a></span></td></tr>");
			}
		}
		html.append("</table>");
	}

	private void top100(StringBuilder html, String words, int page) {
		for (int id : find(words, page)) {
			String[] s = songs.get(id);
			html.append("<ul class=\"row\"><li class=\"No2\"><a href=\"/play/?song=").append(id).append("\">").append(esc(s[0]))
					.append("</a></li><li class=\"No3\"><a>").append(esc(s[1])).append("</a></li><li class=\"No4\"><a>").append(esc(s[2]))
					.append("</a></li></ul>");
		}
	}

	/** The ids of the songs whose title, artist or album hold every word, on the given page. */
	private List<Integer> find(String words, int page) {
		List<Integer> found = new ArrayList<>();
		for (int id = 0; id < songs.size(); id++) {
			String text = (songs.get(id)[0] + " " + songs.get(id)[1] + " " + songs.get(id)[2]).toLowerCase(Locale.ROOT);
			boolean all = words(words).length > 0;
			for (String w : words(words)) {
				all &= text.contains(w.toLowerCase(Locale.ROOT));
			}
			if (all) {
				found.add(id);
			}
		}
		int from = Math.min(found.size(), (page - 1) * PAGE);
		return found.subList(from, Math.min(found.size(), from + PAGE));
	}

	/** Words of the decoded query, split at spaces (and at '+', which a query may also carry). */
	private static String[] words(String query) {
		return query == null || query.trim().isEmpty() ? new String[0] : query.trim().split("[+\\s]+");
	}

	private String[] song(String id) {
		try {
			return songs.get(Integer.parseInt(id));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String ext(String[] song) {
		return song[4].substring(song[4].lastIndexOf('.'));
	}

	private static int page(String p) {
		try {
			return Math.max(1, Integer.parseInt(p));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
				}
			}
		}
		return q;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
