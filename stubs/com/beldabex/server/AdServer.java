package com.beldabex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad server that the library talks to.
 * GET /init?app=NAME&no=MESSAGE_NO answers FOLDER/NAME.json as it is, or 404 when there is none.
 * GET /stats?code=..&type=..&trf=.. appends those three values as a line to FOLDER/stats.log.
 * Run: java stubs/com/beldabex/server/AdServer.java PORT FOLDER
 */
public class AdServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/init", exchange -> {
			File file = new File(folder, query(exchange).get("app") + ".json");
			if (file.isFile())
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				answer(exchange, 404, new byte[0]);
		});
		server.createContext("/stats", exchange -> {
			Map<String, String> q = query(exchange);
			String line = q.get("code") + " " + q.get("type") + " " + q.get("trf") + "\n";
			synchronized (AdServer.class) {
				Files.write(new File(folder, "stats.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			answer(exchange, 200, new byte[0]);
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
