/*
 * Stand-in for the portal's listings server, for this project's runs and tests (the real one can't be
 * had). It answers the app's posts to API.JSON_URL from data held in memory, seeded at start from
 * stubs/server/seed.json and the districts of src/main/res/raw/okres (paths relative to the project
 * root), and, set as the JVM's http proxy, serves the photos and logos the app asks of the portal's host.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import sk.landaria.android.api.LoginManager;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ListingsServer {
	static final long DAY = 86400;
	static final int ACTIVE_DAYS = 30;
	static final double FEE = 2;
	static final List<String> KINDS = List.of("private", "agency", "developer");
	static final List<String> TEXT_KEYS = List.of("NEHNUT_TITULOK", "NEHNUT_POPIS", "NEHNUT_ADRESA", "NEHNUT_MESTO",
			"NEHNUT_IMPORT_ID", "NEHNUT_TELEFON", "NEHNUT_KONTAKT", "VIDEO_ID");
	static final List<String> NUMBER_KEYS = List.of("NEHNUT_ID", "NEHNUT_USER", "NEHNUT_AGENT", "NEHNUT_KAT", "NEHNUT_DRUH",
			"NEHNUT_TYP", "NEHNUT_OKRES", "NEHNUT_MESTO_ID", "NEHNUT_ULICA_ID", "NEHNUT_ULICA_CISLO", "NEHNUT_ULICA_ZOBRAZIT",
			"NEHNUT_CENA", "NEHNUT_MENA", "NEHNUT_PLOCHA_UZIT", "NEHNUT_PLOCHA", "NEHNUT_POZEMOK", "NEHNUT_DATE",
			"NEHNUT_INS_DATE", "NEHNUT_OBRAZOK", "NEHNUT_STAV", "NEHNUT_MATERIAL", "NEHNUT_POSCHODIE", "NEHNUT_POSCHODI",
			"NEHNUT_VYTAH", "NEHNUT_BALKON", "NEHNUT_PIVNICA", "NEHNUT_NOVOSTAVBA", "NEHNUT_STUDENTS", "NEHNUT_ENERGIE",
			"NEHNUT_CENA_ENERGIE", "NEHNUT_CENA_M2", "NEHNUT_LATITUDE", "NEHNUT_LONGITUDE", "NEHNUT_VIEWS",
			"NEHNUT_HIGHLIGHT", "NEHNUT_TOPOFFER", "PANOMATIC_ID");
	static final List<String> REQUIRED = List.of("NEHNUT_DRUH", "NEHNUT_TITULOK", "NEHNUT_CENA", "NEHNUT_TYP",
			"NEHNUT_OKRES", "NEHNUT_MESTO_ID");
	/** Fields an edit keeps, as the client's form does not send them. */
	static final List<String> KEPT_ON_EDIT = List.of("NEHNUT_ID", "NEHNUT_USER", "NEHNUT_LATITUDE", "NEHNUT_LONGITUDE",
			"NEHNUT_VIEWS", "NEHNUT_HIGHLIGHT", "NEHNUT_TOPOFFER", "PANOMATIC_ID");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static class User {
		int id;
		String nick, password, kind;
		double credit;
		JsonObject profile = new JsonObject();
		List<JsonObject> agents = new ArrayList<>();
		Set<Integer> favorites = new LinkedHashSet<>();
	}

	static class Place {
		int id, okres;
		String name;
		double lat, lon;
		List<String> streets = new ArrayList<>();
	}

	/** A country or a region: the districts from..to. */
	static class Area {
		int id, from, to;
		String name;
	}

	static class Seed {
		List<User> users;
		List<Area> countries, regions;
		List<Place> municipalities;
		List<JsonObject> ads;
	}

	static class Ad {
		JsonObject f = new JsonObject();
		long date, ins;
		boolean deleted, lowered;
		List<byte[]> photos = new ArrayList<>();
		List<String> videos = new ArrayList<>();

		int i(String k) { return f.get(k).getAsInt(); }
		double d(String k) { return f.get(k).getAsDouble(); }
		String s(String k) { return f.get(k).getAsString(); }
		int id() { return i("NEHNUT_ID"); }
	}

	private HttpServer http;
	private final Map<Integer, String> districts = new LinkedHashMap<>();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Place> places = new LinkedHashMap<>();
	private final Map<Integer, Ad> ads = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> logos = new HashMap<>();
	private List<Area> countries, regions;
	private String failing;

	/** Starts a server seeded afresh on a free port of 127.0.0.1. */
	public static ListingsServer start() {
		try {
			ListingsServer s = new ListingsServer();
			s.load();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public String jsonUrl() { return "http://127.0.0.1:" + port() + "/m/json/json_a.php"; }

	public void stop() { http.stop(0); }

	/** Test hook: from now on the server fails (HTTP 500) on this action, as a broken server would. */
	public synchronized void failing(String action) {
		failing = action;
	}

	/** Test hook: adds credit to a user's account, as a payment outside the app would. */
	public synchronized void giveCredit(String nick, double amount) {
		for (User u : users.values()) if (u.nick.equals(nick)) u.credit += amount;
	}

	private void load() throws IOException {
		for (String line : Files.readAllLines(Path.of("src/main/res/raw/okres"), UTF_8)) {
			String[] kv = line.split(";", 2);
			if (kv.length == 2) districts.put(Integer.parseInt(kv[0].trim()), kv[1].trim());
		}
		Seed seed = GSON.fromJson(Files.readString(Path.of("stubs/server/seed.json")), Seed.class);
		countries = seed.countries;
		regions = seed.regions;
		for (Place p : seed.municipalities) places.put(p.id, p);
		for (User u : seed.users) {
			users.put(u.id, u);
			String logo = u.profile.get("user_logo").getAsString();
			if (!logo.isEmpty()) logos.put(logo, image(u.id * 31));
		}
		long now = now();
		for (JsonObject o : seed.ads) {
			Ad a = new Ad();
			a.f = blank();
			for (Map.Entry<String, JsonElement> e : o.entrySet())
				if (Character.isUpperCase(e.getKey().charAt(0))) a.f.add("NEHNUT_" + e.getKey(), e.getValue());
			Place p = places.get(a.i("NEHNUT_MESTO_ID"));
			a.f.addProperty("NEHNUT_OKRES", p.okres);
			if (o.has("street")) {
				int street = o.get("street").getAsInt();
				a.f.addProperty("NEHNUT_ULICA_ID", p.id * 100 + street + 1);
				a.f.addProperty("NEHNUT_ADRESA", p.streets.get(street));
			}
			for (int n = 1; o.has("photos") && n <= o.get("photos").getAsInt(); n++) a.photos.add(image(a.id() * 7 + n));
			if (o.has("video")) a.videos.add(o.get("video").getAsString());
			a.date = now - o.get("updated").getAsLong() * DAY;
			a.ins = now - o.get("inserted").getAsLong() * DAY;
			a.deleted = o.has("deleted") && o.get("deleted").getAsBoolean();
			a.lowered = o.has("lowered") && o.get("lowered").getAsBoolean();
			ads.put(a.id(), a);
		}
	}

	/** A small solid-colour JPEG, its hue taken from seed. */
	static byte[] image(int seed) {
		BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[160 * 120];
		Arrays.fill(px, java.awt.Color.HSBtoRGB(seed * 0.137f % 1, 0.6f, 0.85f));
		im.setRGB(0, 0, 160, 120, px, 0, 160);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static JsonObject blank() {
		JsonObject f = new JsonObject();
		for (String k : NUMBER_KEYS) f.addProperty(k, k.equals("NEHNUT_MENA") ? 1 : 0);
		for (String k : TEXT_KEYS) f.addProperty(k, "");
		return f;
	}

	/** Wall-clock seconds. */
	static long now() { return java.time.Instant.now().getEpochSecond(); }

	// ---- HTTP

	private synchronized void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.equals("/m/json/json_a.php")) {
				api(x);
			} else {
				byte[] img = photo(path);
				send(x, img == null ? 404 : 200, img == null ? "text/plain" : "image/jpeg",
						img == null ? "not found".getBytes(UTF_8) : img);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
	}

	/** /t/<id/10000>/<id>-<n>-<size code>.jpg and /pics/<id/10000>/<id>_<n>.jpg: photo n of the ad; /data/logo/<file>. */
	private byte[] photo(String path) {
		if (path.startsWith("/data/logo/")) return logos.get(path.substring(11));
		Matcher m = Pattern.compile("/t/(\\d+)/(\\d+)-(\\d+)-\\d+\\.jpg|/pics/(\\d+)/(\\d+)_(\\d+)\\.jpg").matcher(path);
		if (!m.matches()) return null;
		int g = m.group(1) != null ? 1 : 4;
		Ad a = ads.get(Integer.parseInt(m.group(g + 1)));
		int n = Integer.parseInt(m.group(g + 2));
		boolean ok = a != null && Integer.parseInt(m.group(g)) == a.id() / 10000 && n >= 1 && n <= a.photos.size();
		return ok ? a.photos.get(n - 1) : null;
	}

	private void api(HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Map<String, List<byte[]>> files = new HashMap<>();
		Map<String, String> p = type.startsWith("multipart/form-data") ? Forms.multipart(body, type, files) : Forms.urlencoded(body);
		User me = null;
		Integer uid = sessions.get(Forms.cookie(x, "SESSION"));
		if (uid != null && users.get(uid).nick.equals(p.get("LOGIN_USER"))) me = users.get(uid);
		String action = p.getOrDefault("action", "");
		if (action.equals(failing)) throw new IllegalStateException("failing on " + action);
		Object answer;
		switch (action) {
			case "": answer = login(x, p); break;
			case "logout": sessions.remove(Forms.cookie(x, "SESSION")); answer = obj("loginstatus", 0, "status", 1); break;
			case "results": answer = results(p, me); break;
			case "newdevelopment": answer = page(p, me, sorted(select(a -> a.i("NEHNUT_NOVOSTAVBA") == 1), p), false); break;
			case "discount": answer = page(p, me, sorted(select(a -> a.lowered), p), false); break;
			case "projects": answer = page(p, me, sorted(select(a -> kind(a).equals("developer")), p), true); break;
			case "records": case "expired2": case "expired":
				answer = p.get("user") != null ? sellersAds(p, me) : me == null ? denied() : own(action, p, files, me);
				break;
			case "favorites": case "update": case "move": case "delete": case "insert": case "edit":
			case "agents": case "credit":
				answer = me == null ? denied() : own(action, p, files, me);
				break;
			case "user": answer = user(p, me); break;
			case "join": answer = join(p); break;
			case "forgotten": answer = forgotten(p); break;
			case "obec": answer = idValues(me, places.values().stream().filter(pl -> pl.okres == num(p.get("id_okres"))), pl -> pl.id, pl -> pl.name); break;
			case "ulica": answer = streets(me, places.get(num(p.get("id_obec")))); break;
			case "suggest_location": answer = suggest(me, norm(p.getOrDefault("search", "").trim())); break;
			case "gps": answer = gps(p, me); break;
			case "videos": {
				Ad a = ads.get(num(p.get("id")));
				answer = obj("loginstatus", me == null ? 0 : 1, "status", a == null ? 0 : 1, "data", a == null ? List.of() : a.videos);
				break;
			}
			default: answer = obj("loginstatus", me == null ? 0 : 1, "status", 0, "error", List.of("Neznáma akcia: " + action));
		}
		send(x, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF_8));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> denied() {
		return obj("loginstatus", 0, "status", 0, "error", List.of("Nie ste prihlásený"));
	}

	static int num(String s) { return (int) dnum(s, 0); }

	static double dnum(String s, double def) {
		return s == null || s.isBlank() ? def : Double.parseDouble(s.trim());
	}

	/** Ids joined by ',' or '|'. */
	static Set<Integer> ids(String s) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (String t : String.valueOf(s).split("[,|]")) if (t.trim().matches("\\d+")) ids.add(Integer.parseInt(t.trim()));
		return ids;
	}

	/** Lower case without diacritics. */
	static String norm(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	// ---- login and accounts

	private Object login(HttpExchange x, Map<String, String> p) {
		for (User u : users.values()) {
			if (u.nick.equals(p.get("LOGIN_USER")) && LoginManager.hashPassword(u.nick, u.password).equals(p.get("LOGIN_PASS"))) {
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, u.id);
				x.getResponseHeaders().add("Set-Cookie", "SESSION=" + sid + "; Path=/");
				return obj("loginstatus", 1, "status", 1, "data", obj("id", u.id));
			}
		}
		return obj("loginstatus", 0, "status", 0, "error", List.of("Nesprávne prihlasovacie meno alebo heslo"));
	}

	private Object join(Map<String, String> p) {
		boolean business = "USERS_AGENCY".equals(p.get("who"));
		String nick = p.getOrDefault("register[nick]", "").trim(), pass = p.getOrDefault("register[password]", "");
		String g = business ? "register[adm][" : "register[";
		String email = p.getOrDefault(g + "email]", "").trim();
		List<String> errors = new ArrayList<>();
		if (nick.isEmpty()) errors.add("Zadajte prihlasovacie meno");
		else if (users.values().stream().anyMatch(u -> u.nick.equalsIgnoreCase(nick))) errors.add("Prihlasovacie meno je obsadené");
		if (pass.isEmpty()) errors.add("Zadajte heslo");
		else if (!pass.equals(p.get("register[password2]"))) errors.add("Heslá sa nezhodujú");
		if (!"1".equals(p.get("register[accept]"))) errors.add("Musíte súhlasiť s podmienkami používania");
		if (email.isEmpty()) errors.add("Zadajte e-mail");
		if (errors.isEmpty()) {
			User u = new User();
			u.id = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
			u.nick = nick;
			u.password = pass;
			u.kind = !business ? "private" : "2".equals(p.get("register[user_kind]")) ? "developer" : "agency";
			String[][] fields = {{"user_name", "meno"}, {"user_agency", "nazov"}, {"user_address", "adresa"},
					{"user_city", "mesto"}, {"user_post", "psc"}, {"user_tel", "tel"}, {"user_email", "email"}, {"user_fax", "fax"}, {"user_web", "web"}};
			for (String[] f : fields) u.profile.addProperty(f[0], p.getOrDefault(g + f[1] + "]", ""));
			for (String k : List.of("user_tel2", "user_tel3", "user_logo")) u.profile.addProperty(k, "");
			users.put(u.id, u);
		}
		return obj("status", errors.isEmpty() ? 1 : 0, "errors", errors);
	}

	private Object forgotten(Map<String, String> p) {
		for (User u : users.values())
			if (u.nick.equals(p.get("nick")) && u.profile.get("user_email").getAsString().equalsIgnoreCase(String.valueOf(p.get("email")).trim()))
				return obj("status", 1);
		return obj("status", 0, "error", List.of("Prihlasovacie meno a e-mail nepatria k jednému účtu"));
	}

	private Object user(Map<String, String> p, User me) {
		User u = p.get("searchuser") != null ? users.get(num(p.get("searchuser"))) : me;
		if (u == null) return p.get("searchuser") == null ? denied() : obj("loginstatus", me == null ? 0 : 1, "status", 0, "error", List.of("Používateľ neexistuje"));
		JsonObject s = u.profile.deepCopy();
		s.addProperty("user_id", u.id);
		s.addProperty("user_username", u.nick);
		s.addProperty("user_kind", KINDS.indexOf(u.kind) + 1);
		int agent = num(p.get("searchagent"));
		JsonObject ag = agent(u, agent);
		if (ag != null) {
			s.addProperty("user_name", ag.get("name").getAsString());
			s.addProperty("user_tel", ag.get("tel").getAsString());
			s.addProperty("user_email", ag.get("email").getAsString());
		}
		s.addProperty("user_estates", select(a -> a.i("NEHNUT_USER") == u.id && (ag == null || a.i("NEHNUT_AGENT") == agent)).size());
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "data", List.of(s));
	}

	static JsonObject agent(User u, int id) {
		for (JsonObject a : u.agents) if (id > 0 && a.get("id").getAsInt() == id) return a;
		return null;
	}

	// ---- places

	private <T> Object idValues(User me, java.util.stream.Stream<T> items, java.util.function.Function<T, Integer> id,
			java.util.function.Function<T, String> value) {
		List<Object> data = new ArrayList<>();
		items.forEach(t -> data.add(obj("id", id.apply(t), "value", value.apply(t))));
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "data", data);
	}

	private Object streets(User me, Place pl) {
		List<Object> data = new ArrayList<>();
		for (int i = 0; pl != null && i < pl.streets.size(); i++) data.add(obj("id", pl.id * 100 + i + 1, "value", pl.streets.get(i)));
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "data", data);
	}

	private Object suggest(User me, String term) {
		List<Object> staty = new ArrayList<>(), kraje = new ArrayList<>(), okresy = new ArrayList<>(), obce = new ArrayList<>();
		if (!term.isEmpty()) {
			for (Area a : countries) if (norm(a.name).startsWith(term)) staty.add(obj("suggestion", a.name, "id_okres", a.id));
			for (Area a : regions) if (norm(a.name).startsWith(term)) kraje.add(obj("suggestion", a.name, "id_okres", a.id));
			districts.forEach((id, name) -> {
				if (norm(name).startsWith(term)) okresy.add(obj("suggestion", name, "id_okres", id));
			});
			for (Place pl : places.values())
				if (norm(pl.name).startsWith(term))
					obce.add(obj("suggestion", pl.name, "nazov_okres", districts.get(pl.okres), "id_okres", pl.okres, "id_obec", pl.id));
		}
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "data", obj("staty", staty, "kraje", kraje, "okresy", okresy, "obce", obce));
	}

	private Object gps(Map<String, String> p, User me) {
		double[] at = {dnum(p.get("NEHNUT_LATITUDE"), 0), dnum(p.get("NEHNUT_LONGITUDE"), 0)};
		List<Object> data = new ArrayList<>();
		places.values().stream().sorted(Comparator.comparingDouble(pl -> km(at, new double[] {pl.lat, pl.lon}))).limit(5)
				.forEach(pl -> data.add(obj("suggestion", pl.name, "id_okres", pl.okres, "id_obec", pl.id)));
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "data", data);
	}

	/** Great-circle distance in km of two {lat, lon} points. */
	static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Districts of the given ids, a country's or region's id standing for all its districts. */
	private Set<Integer> districtsOf(Set<Integer> ids) {
		Set<Integer> out = new LinkedHashSet<>();
		for (int id : ids) {
			out.add(id);
			for (Area a : countries) if (a.id == id) for (int d = a.from; d <= a.to; d++) out.add(d);
			for (Area a : regions) if (a.id == id) for (int d = a.from; d <= a.to; d++) out.add(d);
		}
		return out;
	}

	/** The ad's own coordinates, else its municipality's. */
	private double[] point(Ad a) {
		if (a.d("NEHNUT_LATITUDE") != 0 && a.d("NEHNUT_LONGITUDE") != 0) return new double[] {a.d("NEHNUT_LATITUDE"), a.d("NEHNUT_LONGITUDE")};
		Place pl = places.get(a.i("NEHNUT_MESTO_ID"));
		return pl == null ? null : new double[] {pl.lat, pl.lon};
	}

	// ---- ads

	private String kind(Ad a) { return users.get(a.i("NEHNUT_USER")).kind; }

	static boolean active(Ad a) { return !a.deleted && now() - a.date < ACTIVE_DAYS * DAY; }

	static String state(Ad a) { return a.deleted ? "expired" : active(a) ? "records" : "expired2"; }

	private List<Ad> select(java.util.function.Predicate<Ad> test) {
		List<Ad> out = new ArrayList<>();
		for (Ad a : ads.values()) if (active(a) && test.test(a)) out.add(a);
		return out;
	}

	/** Sorts by NEHNUT_ORDER: 0 update date, 1 insert date, 2 distance from ref, 3 price up, 4 price down. */
	private List<Ad> sorted(List<Ad> list, Map<String, String> p) { return sorted(list, p, null); }

	private List<Ad> sorted(List<Ad> list, Map<String, String> p, double[] ref) {
		Comparator<Ad> byDate = Comparator.comparingLong(a -> -a.date);
		Comparator<Ad> c;
		switch (num(p.get("NEHNUT_ORDER"))) {
			case 1: c = Comparator.comparingLong(a -> -a.ins); break;
			case 2: c = ref == null ? byDate : Comparator.comparingDouble(a -> point(a) == null ? Double.MAX_VALUE : km(ref, point(a))); break;
			case 3: c = Comparator.comparingDouble(a -> a.d("NEHNUT_CENA")); break;
			case 4: c = Comparator.comparingDouble(a -> -a.d("NEHNUT_CENA")); break;
			default: c = byDate;
		}
		list.sort(c.thenComparingInt(Ad::id));
		return list;
	}

	private Object results(Map<String, String> p, User me) {
		if (p.get("id") != null) {
			Ad a = ads.get(num(p.get("id")));
			return page(p, me, a == null ? new ArrayList<>() : new ArrayList<>(List.of(a)), false);
		}
		int form = num(p.get("NEHNUT_DRUH"));
		Set<Integer> types = ids(p.get("NEHNUT_TYP")), obce = ids(p.get("NEHNUT_OBEC")), okresy = districtsOf(ids(p.get("NEHNUT_OKRES")));
		double priceFrom = dnum(p.get("NEHNUT_CENA_OD"), 0), priceTo = dnum(p.get("NEHNUT_CENA_DO"), 0);
		double areaFrom = dnum(p.get("NEHNUT_PLOCHA_OD"), 0), areaTo = dnum(p.get("NEHNUT_PLOCHA_DO"), 0);
		boolean newOnly = "1".equals(p.get("NEHNUT_STAV")), students = "1".equals(p.get("NEHNUT_STUDENTS"));
		boolean noAgencies = "2".equals(p.get("NEHNUT_KAT"));
		String text = norm(p.getOrDefault("FULLTEXT", "").trim());
		double distance = dnum(p.get("DISTANCE"), 0);
		List<double[]> refs = new ArrayList<>();
		for (int id : obce) if (places.containsKey(id)) refs.add(new double[] {places.get(id).lat, places.get(id).lon});
		for (int d : okresy) for (Place pl : places.values()) if (pl.okres == d) refs.add(new double[] {pl.lat, pl.lon});
		List<Ad> list = select(a -> {
			int typ = a.i("NEHNUT_TYP");
			double price = a.d("NEHNUT_CENA"), area = a.d("NEHNUT_PLOCHA_UZIT");
			double[] at = point(a);
			return (form == 0 || a.i("NEHNUT_DRUH") == form)
					&& (types.isEmpty() || types.contains(typ) || types.contains(typ / 100 * 100))
					&& price >= priceFrom && (priceTo <= 0 || priceTo >= 1000000 || price <= priceTo)
					&& area >= areaFrom && (areaTo <= 0 || areaTo >= 1000 || area <= areaTo)
					&& (obce.isEmpty() && okresy.isEmpty() || obce.contains(a.i("NEHNUT_MESTO_ID")) || okresy.contains(a.i("NEHNUT_OKRES"))
						|| distance > 0 && at != null && refs.stream().anyMatch(r -> km(r, at) <= distance))
					&& (!newOnly || a.i("NEHNUT_NOVOSTAVBA") == 1)
					&& (!students || a.i("NEHNUT_STUDENTS") == 1)
					&& (!noAgencies || !kind(a).equals("agency"))
					&& (text.isEmpty() || norm(a.s("NEHNUT_TITULOK")).contains(text) || norm(a.s("NEHNUT_POPIS")).contains(text));
		});
		sorted(list, p, refs.isEmpty() ? null : refs.get(0));
		if ("1".equals(p.get("countonly"))) return obj("count", list.size());
		if (!"true".equals(p.get("mapdata"))) return page(p, me, list, false);
		List<Object> data = new ArrayList<>();
		for (Ad a : slice(p, list))
			data.add(obj("NEHNUT_ID", a.id(), "NEHNUT_LATITUDE", a.f.get("NEHNUT_LATITUDE"), "NEHNUT_LONGITUDE", a.f.get("NEHNUT_LONGITUDE"),
					"NEHNUT_TITULOK", a.s("NEHNUT_TITULOK"), "NEHNUT_CENA", a.f.get("NEHNUT_CENA"), "NEHNUT_MENA", a.f.get("NEHNUT_MENA")));
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "count", list.size(), "data", data);
	}

	/** The page of list that page (from 1) and countonpage ask for; all of it without countonpage. */
	static List<Ad> slice(Map<String, String> p, List<Ad> list) {
		int size = Math.max(1, (int) dnum(p.get("countonpage"), list.size()));
		long from = (long) (Math.max(1, (int) dnum(p.get("page"), 1)) - 1) * size;
		return list.subList((int) Math.min(from, list.size()), (int) Math.min(from + size, list.size()));
	}

	private Object page(Map<String, String> p, User me, List<Ad> list, boolean project) {
		List<Object> data = new ArrayList<>();
		for (Ad a : slice(p, list)) {
			JsonObject j = json(a);
			if (project) {
				JsonObject r = new JsonObject();
				j.entrySet().forEach(e -> r.add(e.getKey().replaceFirst("^NEHNUT_", "PROJECT_"), e.getValue()));
				j = r;
			}
			data.add(j);
		}
		return obj("loginstatus", me == null ? 0 : 1, "status", 1, "count", list.size(), "data", data,
				"fav", me == null ? List.of() : me.favorites);
	}

	/** The ad as Result reads it. */
	private JsonObject json(Ad a) {
		JsonObject j = a.f.deepCopy();
		User u = users.get(a.i("NEHNUT_USER"));
		JsonObject agent = agent(u, a.i("NEHNUT_AGENT"));
		Place pl = places.get(a.i("NEHNUT_MESTO_ID"));
		j.addProperty("NEHNUT_KAT", KINDS.indexOf(u.kind) + 1);
		j.addProperty("NEHNUT_DATE", a.date);
		j.addProperty("NEHNUT_INS_DATE", a.ins);
		j.addProperty("NEHNUT_MESTO", pl == null ? "" : pl.name);
		j.addProperty("NEHNUT_OBRAZOK", a.photos.size());
		j.addProperty("VIDEO_ID", a.videos.isEmpty() ? "" : a.videos.get(0));
		j.addProperty("NEHNUT_KONTAKT", agent != null ? agent.get("name").getAsString() : u.profile.get("user_name").getAsString());
		j.addProperty("NEHNUT_TELEFON", agent != null ? agent.get("tel").getAsString() : u.profile.get("user_tel").getAsString());
		return j;
	}

	/** records with user: that seller's active ads (the first user value: an id, or a nick). */
	private Object sellersAds(Map<String, String> p, User me) {
		String who = p.get("user").trim();
		return page(p, me, sorted(select(a -> String.valueOf(a.i("NEHNUT_USER")).equals(who) || users.get(a.i("NEHNUT_USER")).nick.equals(who)), p), false);
	}

	/** Calls acting for the logged-in user me. */
	private Object own(String action, Map<String, String> p, Map<String, List<byte[]>> files, User me) {
		Map<String, Object> done = obj("loginstatus", 1, "status", 1);
		List<Ad> mine = new ArrayList<>();
		for (int id : ids(p.get("ids"))) if (ads.containsKey(id) && ads.get(id).i("NEHNUT_USER") == me.id) mine.add(ads.get(id));
		switch (action) {
			case "records": case "expired2": case "expired": {
				List<Ad> list = new ArrayList<>();
				for (Ad a : ads.values()) if (a.i("NEHNUT_USER") == me.id && state(a).equals(action)) list.add(a);
				return page(p, me, sorted(list, p), false);
			}
			case "favorites": {
				String todo = p.getOrDefault("action_todo", "view");
				Set<Integer> ids = ids(p.get("ids"));
				ids.retainAll(ads.keySet());
				if (todo.equals("add")) me.favorites.addAll(ids);
				if (todo.equals("del")) me.favorites.removeAll(ids);
				if (!todo.equals("view")) return obj("loginstatus", 1, "status", 1, "fav", me.favorites);
				List<Ad> list = new ArrayList<>();
				for (int id : me.favorites) if (ads.containsKey(id) && !ads.get(id).deleted) list.add(ads.get(id));
				return page(p, me, list, false);
			}
			case "update":
				for (Ad a : mine) if (!a.deleted) a.date = now();
				return done;
			case "move":
				for (Ad a : mine) {
					a.deleted = !"records".equals(p.get("moveTo"));
					if (!a.deleted) a.date = now();
				}
				return done;
			case "delete":
				for (Ad a : mine) {
					if (!state(a).equals(p.get("deleteFrom"))) continue;
					if (a.deleted) ads.remove(a.id());
					a.deleted = true;
				}
				return done;
			case "agents":
				return idValues(me, me.agents.stream(), a -> a.get("id").getAsInt(), a -> a.get("name").getAsString());
			case "credit":
				return obj("loginstatus", 1, "status", 1, "data", obj("credit", me.credit));
			default:
				return save(action.equals("edit"), p, files, me);
		}
	}

	/** insert / edit: the data[...] fields and photos[] of a multipart post. */
	private Object save(boolean edit, Map<String, String> p, Map<String, List<byte[]>> files, User me) {
		Ad a = edit ? ads.get(num(p.get("data[NEHNUT_ID]"))) : new Ad();
		if (a == null || edit && a.i("NEHNUT_USER") != me.id) return obj("loginstatus", 1, "status", 0, "error", List.of("Inzerát neexistuje"));
		List<String> missing = new ArrayList<>();
		for (String k : REQUIRED) if (p.getOrDefault("data[" + k + "]", "").isBlank()) missing.add(k);
		if (!missing.isEmpty()) return obj("loginstatus", 1, "status", 0, "error", List.of("Chýbajú povinné údaje: " + String.join(", ", missing)));
		JsonObject f = blank();
		if (edit) for (String k : KEPT_ON_EDIT) f.add(k, a.f.get(k));
		else {
			f.addProperty("NEHNUT_ID", ads.keySet().stream().max(Integer::compare).orElse(10000) + 1);
			f.addProperty("NEHNUT_USER", me.id);
		}
		for (Map.Entry<String, String> e : p.entrySet()) {
			Matcher m = Pattern.compile("data\\[(\\w+)]").matcher(e.getKey());
			if (!m.matches() || m.group(1).equals("NEHNUT_ID")) continue;
			String k = m.group(1).equals("NEHNUT_CENA_ENERGII") ? "NEHNUT_CENA_ENERGIE" : m.group(1);
			try {
				f.add(k, NUMBER_KEYS.contains(k) ? number(e.getValue()) : new JsonPrimitive(e.getValue()));
			} catch (NumberFormatException ex) {
				return obj("loginstatus", 1, "status", 0, "error", List.of("Nesprávne číslo v " + k + ": " + e.getValue()));
			}
		}
		if (edit && f.get("NEHNUT_CENA").getAsDouble() != a.d("NEHNUT_CENA")) a.lowered = f.get("NEHNUT_CENA").getAsDouble() < a.d("NEHNUT_CENA");
		a.f = f;
		a.date = now();
		if (!edit) a.ins = a.date;
		if (files.containsKey("photos[]")) a.photos = files.get("photos[]");
		ads.put(a.id(), a);
		int charged = files.containsKey("photos[]") ? 1 : 0;
		if (charged == 1 && "1".equals(p.get("WANT_PAY")) && me.credit >= FEE) {
			me.credit -= FEE;
			charged = 0;
		}
		return obj("loginstatus", 1, "status", 1, "chargestatus", charged, "data", a.id());
	}

	static JsonPrimitive number(String s) {
		double d = Double.parseDouble(s.trim().replace(',', '.'));
		return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
	}
}
