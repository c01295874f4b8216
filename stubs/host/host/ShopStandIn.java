// The host's side: a stand-in for the Juno shop's web API, its cover images and the session
// service on api.example (a sign-in service, not rebuilt: it hands out a new session to any signed
// request). It serves the catalogue in stubs/shop-catalogue.txt over plain http on 127.0.0.1:80;
// stubs/hosts points the app's host names here. Previews are not served: Robolectric's media
// player fetches nothing.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopStandIn {

	private static final Path STUBS = Paths.get(System.getProperty("stubs.dir", "stubs"));
	private static final Pattern IMAGE = Pattern.compile("/(75|full)/CS(\\d+)-(\\d+)A-(TN|BIG)\\.jpg");
	private static final Map<String, String> SORT_KEYS = Map.of("date_released", "date", "title", "title", "label", "label");

	private static HttpServer server;
	/** The forms of the requests received, newest last, for the tests to read. */
	public static final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	static class Release {
		long id;
		String productId, title, label;
		long genre, daysAgo;
		String[] artists, prices;
		List<String[]> tracks = new ArrayList<String[]>();

		long releasedSeconds() {
			return System.currentTimeMillis() / 1000 - daysAgo * 86400 - 3600;
		}

		String field(String name) {
			switch (name) {
			case "date":
				return String.format("%020d", releasedSeconds());
			case "title":
				return title.toLowerCase(Locale.ROOT);
			default:
				return label.toLowerCase(Locale.ROOT);
			}
		}
	}

	/** The preview URL of each track of the catalogue, as the app derives it. */
	public static List<String> previewUrls() {
		List<String> urls = new ArrayList<String>();
		for (Release r : releases.values())
			for (String[] t : r.tracks)
				urls.add("http://mp3.juno.co.uk/MP3/SF" + r.id + "-" + pad2(r.productId) + "-01-" + pad2(t[2]) + ".mp3");
		return urls;
	}

	private static String pad2(String number) {
		return number.length() < 2 ? "0" + number : number;
	}

	private static final Map<Long, String> genres = new LinkedHashMap<Long, String>();
	private static final Map<Long, Release> releases = new LinkedHashMap<Long, Release>();

	/** Starts the stand-in, once however often it is called. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		for (String line : Files.readAllLines(STUBS.resolve("shop-catalogue.txt"))) {
			String[] f = line.split("\\|");
			if (f[0].equals("genre")) {
				genres.put(Long.parseLong(f[1]), f[2]);
			} else if (f[0].equals("release")) {
				Release r = new Release();
				r.id = Long.parseLong(f[1]);
				r.productId = f[2];
				r.genre = Long.parseLong(f[3]);
				r.daysAgo = Long.parseLong(f[4]);
				r.title = f[5];
				r.label = f[6];
				r.artists = f[7].split(";");
				r.prices = new String[] { f[8], f[9], f[10] };
				releases.put(r.id, r);
			} else if (f[0].equals("track")) {
				releases.get(Long.parseLong(f[1])).tracks.add(f);
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyServed) {
			// Another class loader of this run serves it already.
			return;
		}
		server.createContext("/api/1.2/reference/getgenres", ex -> {
			Map<String, String> form = form(ex);
			if (!form.containsKey("key") || !form.containsKey("country")) {
				answer(ex, 403, "text/plain", "key and country are needed".getBytes());
				return;
			}
			StringBuilder xml = new StringBuilder("<genres>");
			genres.forEach((id, name) -> xml.append("<genre><id>").append(id).append("</id><name>").append(escape(name)).append("</name></genre>"));
			answer(ex, 200, "text/xml; charset=UTF-8", xml.append("</genres>").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api/1.2/bundle/getlist", ShopStandIn::getList);
		server.createContext("/auth/dtsessioninfo", ex -> {
			if (ex.getRequestHeaders().getFirst("X-Sig") == null) {
				answer(ex, 403, "text/plain", "unsigned".getBytes());
				return;
			}
			answer(ex, 200, "text/xml; charset=UTF-8",
					("<session><id>" + UUID.randomUUID() + "</id><validMinutes>30</validMinutes></session>").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/", ex -> {
			Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
			if (m.matches() && releases.containsKey(Long.parseLong(m.group(2))))
				answer(ex, 200, "image/png", Files.readAllBytes(STUBS.resolve("placeholder-cover.png")));
			else
				answer(ex, 404, "text/plain", "not found".getBytes());
		});
		server.start();
	}

	/** Stops serving, as when the network or the shop is down; start() serves again. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		genres.clear();
		releases.clear();
	}

	private static void getList(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		List<Release> found = new ArrayList<Release>();
		int page, perPage;
		try {
			page = Integer.parseInt(form.getOrDefault("page", "1"));
			perPage = Integer.parseInt(form.getOrDefault("items_per_page", "10"));
			if (!form.containsKey("key") || page < 1 || perPage < 1)
				throw new IllegalArgumentException();
			String query = form.get("query");
			for (Release r : releases.values()) {
				if (query != null ? matches(r, query.toLowerCase(Locale.ROOT), form.getOrDefault("search_type", "all"))
						: r.genre == Long.parseLong(form.get("genre"))
								&& r.releasedSeconds() >= Long.parseLong(form.get("release_date_start"))
								&& r.releasedSeconds() <= Long.parseLong(form.get("release_date_end")))
					found.add(r);
			}
		} catch (RuntimeException bad) {
			answer(ex, 400, "text/plain", "bad request".getBytes());
			return;
		}
		String sortKey = SORT_KEYS.getOrDefault(form.getOrDefault("sort_by", "date_released"), "date");
		Comparator<Release> order = Comparator.comparing(r -> r.field(sortKey));
		found.sort("desc".equals(form.get("sort_direction")) ? order.reversed() : order);
		StringBuilder xml = new StringBuilder("<bundles>");
		for (Release r : found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage)))
			bundle(xml, r);
		int pages = (found.size() + perPage - 1) / perPage;
		xml.append("<pagination><current_page>").append(page).append("</current_page><total_pages>").append(pages)
				.append("</total_pages><total_results>").append(found.size()).append("</total_results></pagination></bundles>");
		answer(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean matches(Release r, String query, String searchType) {
		boolean artist = false;
		for (String a : r.artists)
			artist |= a.toLowerCase(Locale.ROOT).contains(query);
		boolean title = r.title.toLowerCase(Locale.ROOT).contains(query);
		boolean label = r.label.toLowerCase(Locale.ROOT).contains(query);
		switch (searchType) {
		case "artist":
			return artist;
		case "title":
			return title;
		case "label":
			return label;
		default:
			return artist || title || label;
		}
	}

	/** A bundle, its elements in the order the app's handler reads them. */
	private static void bundle(StringBuilder xml, Release r) {
		xml.append("<bundle><title_id>").append(r.id).append("</title_id><product_id>").append(r.productId).append("</product_id>")
				.append("<title>").append(escape(r.title)).append("</title><label>").append(escape(r.label)).append("</label>")
				.append("<release_date>").append(r.releasedSeconds()).append("</release_date><artists>");
		for (String artist : r.artists)
			xml.append("<artist>").append(escape(artist)).append("</artist>");
		xml.append("</artists><formats><format><id>1</id><type>MP3</type><bit_rate>320</bit_rate></format>"
				+ "<format><id>2</id><type>WAV</type><bit_rate>1411</bit_rate></format>"
				+ "<format><id>3</id><type>FLAC</type><bit_rate>1000</bit_rate></format></formats><format_prices>");
		for (int i = 0; i < 3; i++)
			xml.append("<format_price><format_id>").append(i + 1).append("</format_id><currency_code>GBP</currency_code><amount>")
					.append(r.prices[i]).append("</amount></format_price>");
		xml.append("</format_prices><bundle_tracks>");
		for (String[] t : r.tracks)
			xml.append("<bundle_track><bundle_track_id>").append(t[2]).append("</bundle_track_id><track_title>").append(escape(t[3]))
					.append("</track_title><track_mix_title>").append(escape(t[4])).append("</track_mix_title><track_genre_id>").append(r.genre)
					.append("</track_genre_id><track_length>").append(t[5]).append("</track_length><format_prices><format_price>"
							+ "<format_id>1</format_id><currency_code>GBP</currency_code><amount>")
					.append(t[6]).append("</amount></format_price></format_prices></bundle_track>");
		xml.append("</bundle_tracks></bundle>");
	}

	/** The text as XML character data, as a real shop sends it. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		synchronized (requests) {
			requests.add(form);
		}
		return form;
	}

	private static void answer(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

}
