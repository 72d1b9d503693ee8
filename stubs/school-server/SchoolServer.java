/*
 * Stand-in for the school service, JDK only: serves class rosters from a data folder of one JSON
 * file per class (named by its clazzId) and records the submitted answers there.
 *
 *   java stubs/school-server/SchoolServer.java PORT [DATA_FOLDER]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
	private static final Pattern CLAZZ_ID = Pattern.compile("\"clazzId\"\\s*:\\s*\"([\\w-]+)\"");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/school-server/data");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/open/smartclazz/getstudentscardref.vpage", exchange -> {
			String body = read(exchange);
			Matcher id = CLAZZ_ID.matcher(body);
			Path clazz = id.find() ? data.resolve(id.group(1) + ".json") : null;
			if (!"POST".equals(exchange.getRequestMethod()) || clazz == null || !Files.isRegularFile(clazz)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String roster = new String(Files.readAllBytes(clazz), StandardCharsets.UTF_8).trim();
			byte[] reply = ("{\"fields\":{\"data\":" + roster + "}}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.createContext("/open/smartclazz/postScanAnswer.vpage", exchange -> {
			String body = read(exchange);
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			System.out.println(body);
			Files.write(data.resolve("answers.jsonl"), (body + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("School service stand-in on http://127.0.0.1:" + port + ", data in " + data);
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}
}
