// Stand-in for the resort's server and its weather service, which can't be had here. A small
// program on the JDK alone: java stubs/server/resort/ResortServer.java <port> <data folder>
//
// GET  /{customer}/language/getmylanguages, /template/getall, /element/getall: the customer's
//      data/{customer}/languages.json, templates.json, elements.json in the server's envelope
//      ("Result", "Status", "Message"); an unknown customer gets "Message" set.
// POST /{customer}/registration/register: records the device (data/{customer}/registrations.txt)
//      and answers 200, or 400 when RegId is missing.
// GET  /v1/public/yql?q=select * from weather.forecast where woeid=N and u="c"&format=json: the
//      weather kept in data/weather/N.json, in Fahrenheit when u="f"; 400 for an unknown woeid.
// GET  /files/...: the plain files under data/files (feeds, images, pages).
package resort;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResortServer {
	private static final Map<String, String> FILES = new HashMap<String, String>();
	static {
		FILES.put("language/getmylanguages", "languages.json");
		FILES.put("template/getall", "templates.json");
		FILES.put("element/getall", "elements.json");
	}
	private static final Pattern WOEID = Pattern.compile("woeid\\s*=\\s*(\\d+)");
	private static final Pattern UNIT = Pattern.compile("u\\s*=\\s*\"([cfCF])\"");
	private static final Pattern TEMPERATURE = Pattern.compile("\"(temp|high|low|chill)\"\\s*:\\s*\"(-?\\d+)\"");

	private final HttpServer server;
	private final Path data;
	/** Every registration received, as its form fields, in arrival order. */
	public final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();
	/** Every request received, as its path and query, in arrival order. */
	public final List<String> requests = new ArrayList<String>();

	public ResortServer(int port, Path data) throws IOException {
		this.data = data.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
		new ResortServer(port, data).start();
		System.out.println("Resort server on http://localhost:" + port + "/ serving " + data.toAbsolutePath());
	}

	public ResortServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		synchronized (requests) {
			requests.add(ex.getRequestURI().toString());
		}
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, data.resolve("files").resolve(path.substring("/files/".length())).normalize());
			} else if (path.equals("/v1/public/yql")) {
				weather(ex);
			} else if (path.matches("/[^/]+/registration/register") && ex.getRequestMethod().equals("POST")) {
				register(ex, path.split("/")[1]);
			} else {
				content(ex, path);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void content(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/", 3);
		String file = parts.length == 3 ? FILES.get(parts[2]) : null;
		if (file == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path source = data.resolve(parts[1]).resolve(file).normalize();
		String body;
		if (source.startsWith(data) && Files.isRegularFile(source)) {
			body = "{\"Result\":" + new String(Files.readAllBytes(source), StandardCharsets.UTF_8) + ",\"Status\":1}";
		} else {
			body = "{\"Result\":[],\"Status\":0,\"Message\":\"Unknown customer " + parts[1].replaceAll("[^A-Za-z0-9_-]", "") + "\"}";
		}
		send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private void register(HttpExchange ex, String customer) throws IOException {
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (form.get("RegId") == null || form.get("RegId").isEmpty()) {
			send(ex, 400, "text/plain", "RegId missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (registrations) {
			registrations.add(form);
		}
		Path log = data.resolve(customer.replaceAll("[^A-Za-z0-9_-]", "")).resolve("registrations.txt");
		Files.createDirectories(log.getParent());
		Files.write(log, (form + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		System.out.println("registered " + form);
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private void weather(HttpExchange ex) throws IOException {
		String query = parseForm(ex.getRequestURI().getRawQuery()).getOrDefault("q", "");
		// Only woeid and u are read from the statement, and the table and selected fields are
		// ignored, so any select returns the whole stored channel, where the real service returns
		// just the fields asked for.
		Matcher woeid = WOEID.matcher(query);
		Matcher unit = UNIT.matcher(query);
		Path source = woeid.find() ? data.resolve("weather").resolve(woeid.group(1) + ".json") : null;
		if (source == null || !Files.isRegularFile(source)) {
			String error = "{\"error\":[{\"lang\":\"en-US\",\"description\":\"No definition found for the location in: " + query.replaceAll("[\"\\\\]", "") + "\"}]}";
			send(ex, 400, "application/json", error.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String channel = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
		if (unit.find() && unit.group(1).equalsIgnoreCase("f")) {
			StringBuffer converted = new StringBuffer();
			Matcher t = TEMPERATURE.matcher(channel);
			while (t.find()) {
				long f = Math.round(Integer.parseInt(t.group(2)) * 9 / 5.0 + 32);
				t.appendReplacement(converted, "\"" + t.group(1) + "\":\"" + f + "\"");
			}
			t.appendTail(converted);
			channel = converted.toString().replaceAll("\"temperature\"\\s*:\\s*\"C\"", "\"temperature\": \"F\"");
		}
		String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
		String body = "{\"query\":{\"count\":1,\"created\":\"" + created + "\",\"lang\":\"en-US\",\"results\":{\"channel\":" + channel + "}}}";
		send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange ex, Path file) throws IOException {
		if (!file.startsWith(data) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".xml") ? "application/rss+xml"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> out = new HashMap<String, String>();
		if (form == null) {
			return out;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
