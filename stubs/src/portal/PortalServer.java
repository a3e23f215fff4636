// Stand-in for the online school's portal server (outside code: the real portal cannot be had).
// A small working replacement on the JDK's com.sun.net.httpserver: users (seeded from <portal.data>/users.txt,
// registered ones kept in memory and appended to <portal.work>/users.txt), SMS codes it issues (to sms.txt), the session
// token t it checks, course lists and the free-lecture list from JSON data files (treated as text, {BASE}
// replaced by the server's base URL), feedback and exception logs appended to files, the latest app version,
// and the lecture media served as static files under /media/.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class PortalServer {

	private static final String SALT = "SALT_PLACEHOLDER";
	/** 一个账号最多绑定的设备数 */
	private static final int MAX_DEVICES = 3;
	/** 短信验证码有效期 */
	private static long codeLife = 5 * 60 * 1000L;
	private static final String[] SENSITIVE = { "admin", "root", "system", "fuck", "shit", "管理员", "客服", "法轮" };

	private static HttpServer server;
	private static String base;
	private static File data;
	private static File work;
	private static String latestVersion;
	private static int nextUid;
	private static long lastT;
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	/** userId -> current session token */
	private static final Map<Integer, Long> sessions = new HashMap<Integer, Long>();
	/** userId -> bound device ids (machineSign) */
	private static final Map<Integer, Set<String>> devices = new HashMap<Integer, Set<String>>();
	/** phone -> {code, expiry millis} */
	private static final Map<String, String[]> codes = new HashMap<String, String[]>();

	private static class User {
		int uid;
		String name;
		String pwd;
		boolean verified;
		int checked;
	}

	/**
	 * Starts the server (port 0 = any free port) on 127.0.0.1, sets "portal.url", returns the base URL. After stop()
	 * it listens again at the same port, with the data it had.
	 */
	public static synchronized String start(int port) {
		if (server != null) {
			return base;
		}
		try {
			if (base != null) {
				listen(URI.create(base).getPort());
				return base;
			}
			data = new File(System.getProperty("portal.data", "stubs/data"));
			work = new File(System.getProperty("portal.work", "target/portal"));
			work.mkdirs();
			nextUid = 1;
			for (String line : Files.readAllLines(new File(data, "users.txt").toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (line.startsWith("#") || f.length < 5) {
					continue;
				}
				User u = new User();
				u.uid = Integer.parseInt(f[0].trim());
				u.name = f[1].trim();
				u.pwd = f[2].trim();
				u.verified = "1".equals(f[3].trim());
				u.checked = Integer.parseInt(f[4].trim());
				users.put(u.name, u);
				nextUid = Math.max(nextUid, u.uid + 1);
			}
			listen(port);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("portal stand-in cannot start", e);
		}
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("portal.url", base + "api/");
		return base;
	}

	/** Stops listening: the app's requests find no server (connection refused) until start() is called again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void listen(int port) throws IOException, InterruptedException {
		final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", PortalServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread so that its dispatcher thread does not keep the JVM alive
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		server = s;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("portal stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090));
		Thread.currentThread().join();
	}

	/** 之后发出的验证码的有效期（毫秒） */
	public static synchronized void setCodeLife(long ms) {
		codeLife = ms;
	}

	/** Offers a newer (or any) version from getLatestVersion.html instead of the data file's. */
	public static synchronized void setLatestVersion(int code, String name) {
		latestVersion = "{\"versionCode\":" + code + ",\"versionName\":\"" + esc(name) + "\",\"apkUrl\":\"{BASE}media/app.apk\"}";
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				media(ex, path.substring("/media/".length()));
				return;
			}
			Map<String, String> p = params(ex);
			String answer;
			switch (path) {
			case "/api/login.html":
				answer = login(p);
				break;
			case "/api/getMobileIdentifyingCode.html":
				answer = mobileCode(p);
				break;
			case "/api/mobileRegister.html":
				answer = register(p);
				break;
			case "/api/getCourseList.html":
				answer = courseList(p);
				break;
			case "/api/getMobileFreeCourseWare.html":
				answer = read(new File(data, "free.json"));
				break;
			case "/api/saveRetrainServiceFeedback.html":
				answer = feedback(p);
				break;
			case "/api/saveExceptionLog.html":
				answer = exceptionLog(p);
				break;
			case "/api/getLatestVersion.html":
				answer = latestVersion();
				break;
			default:
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8", answer.replace("{BASE}", base).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static synchronized String login(Map<String, String> p) {
		User u = users.get(p.get("userName"));
		if (u == null || !u.pwd.equalsIgnoreCase(p.get("password"))) {
			return "{\"resultCode\":0,\"mCodeFlag\":1}";
		}
		if (!u.verified) {
			return "{\"resultCode\":-1,\"mCodeFlag\":1}";
		}
		Set<String> bound = devices.computeIfAbsent(u.uid, k -> new HashSet<String>());
		String sign = String.valueOf(p.get("machineSign"));
		if (!bound.contains(sign) && bound.size() >= MAX_DEVICES) {
			return "{\"resultCode\":1,\"mCodeFlag\":0}";
		}
		bound.add(sign);
		// a new login ends the user's earlier session
		long t = lastT = Math.max(System.currentTimeMillis(), lastT + 1);
		sessions.put(u.uid, t);
		return "{\"resultCode\":1,\"mCodeFlag\":1,\"userId\":" + u.uid + ",\"t\":" + t + ",\"checked\":" + u.checked + "}";
	}

	/** The code goes to the phone by SMS (here: appended to <portal.work>/sms.txt), never back in the answer. */
	private static synchronized String mobileCode(Map<String, String> p) throws IOException {
		String phone = p.get("phoneNumber");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return "{\"result\":0}";
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis() + codeLife) });
		append("sms.txt", phone + "\t" + code);
		return "{\"result\":1}";
	}

	private static synchronized String register(Map<String, String> p) throws IOException {
		String name = p.get("userName");
		String password = p.get("password");
		String phone = p.get("phoneNumber");
		if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
			return "{\"result\":0,\"reason\":0}";
		}
		for (String taken : users.keySet()) {
			if (taken.equalsIgnoreCase(name)) {
				return "{\"result\":0,\"reason\":1}";
			}
		}
		for (String word : SENSITIVE) {
			if (name.toLowerCase(Locale.ROOT).contains(word)) {
				return "{\"result\":0,\"reason\":4}";
			}
		}
		String[] code = codes.get(phone);
		if (code == null || !code[0].equals(p.get("mobileCode"))) {
			return "{\"result\":0,\"reason\":2}";
		}
		if (Long.parseLong(code[1]) < System.currentTimeMillis()) {
			return "{\"result\":0,\"reason\":3}";
		}
		codes.remove(phone);
		User u = new User();
		u.uid = nextUid++;
		u.name = name;
		u.pwd = md5(password);
		u.verified = true; // the phone is verified by its code
		users.put(name, u);
		append("users.txt", u.uid + "\t" + name + "\t" + u.pwd + "\t1\t0\t" + phone + "\t" + p.get("email"));
		return "{\"result\":1,\"reason\":0}";
	}

	private static String courseList(Map<String, String> p) throws IOException {
		String uid = p.get("userId");
		String t = p.get("t");
		User user = null;
		synchronized (PortalServer.class) {
			for (User u : users.values()) {
				Long current = sessions.get(u.uid);
				if (String.valueOf(u.uid).equals(uid) && current != null && current.toString().equals(t)) {
					user = u;
				}
			}
		}
		if (user == null || !md5(uid + SALT + t).equalsIgnoreCase(p.get("key"))) {
			return "{\"resultCode\":2}";
		}
		File f = new File(data, "courses/" + user.name + ".json");
		String rest = read(f.isFile() ? f : new File(data, "courses/_none.json")).trim();
		rest = rest.substring(rest.indexOf('{') + 1).trim();
		return "{\"resultCode\":1" + (rest.startsWith("}") ? "" : ",") + rest;
	}

	private static String feedback(Map<String, String> p) throws IOException {
		String message = p.get("message");
		if (message == null || message.trim().isEmpty()) {
			return "{\"resultCode\":0}";
		}
		append("feedback.txt", new Date() + "\t" + p.get("moduletype") + "\t" + message.replace('\n', ' '));
		return "{\"resultCode\":1}";
	}

	private static String exceptionLog(Map<String, String> p) throws IOException {
		StringBuilder sb = new StringBuilder("--- ").append(new Date());
		for (Map.Entry<String, String> e : p.entrySet()) {
			sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
		}
		append("exceptions.txt", sb.toString());
		return "{\"resultCode\":1}";
	}

	private static synchronized String latestVersion() throws IOException {
		return latestVersion != null ? latestVersion : read(new File(data, "version.json"));
	}

	private static void media(HttpExchange ex, String rel) throws IOException {
		File root = new File(data, "media").getCanonicalFile();
		File f = new File(root, rel).getCanonicalFile();
		if (!f.isFile() || !f.toPath().startsWith(root.toPath())) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type;
		switch (ext) {
		case "m3u8":
			type = "application/vnd.apple.mpegurl";
			break;
		case "ts":
			type = "video/mp2t";
			break;
		case "htm":
		case "html":
			type = "text/html; charset=UTF-8";
			break;
		case "css":
			type = "text/css; charset=UTF-8";
			break;
		case "png":
			type = "image/png";
			break;
		case "apk":
			type = "application/vnd.android.package-archive";
			break;
		default:
			type = "application/octet-stream";
		}
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parse(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static synchronized void append(String file, String text) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(work, file), true), StandardCharsets.UTF_8)) {
			w.write(text + "\n");
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
