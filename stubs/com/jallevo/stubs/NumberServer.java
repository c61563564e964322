/*
 * Stand-in for the number server: GET /draws?after=N answers the draws of a JSON file with a
 * higher drawID, oldest first; POST /token records the token. Run: NumberServer PORT FILE
 */

package com.jallevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberServer {
	public static final List<String> tokens = new CopyOnWriteArrayList<>();

	public static HttpServer start(int port, String drawsFile) throws IOException {
		TreeMap<Integer, String> draws = new TreeMap<>();
		Matcher m = Pattern.compile("\\{[^}]*\"drawID\"\\s*:\\s*(\\d+)[^}]*}").matcher(Files.readString(Paths.get(drawsFile)));
		while (m.find()) draws.put(Integer.parseInt(m.group(1)), m.group());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/draws", x -> {
			String query = x.getRequestURI().getQuery();
			int after = query == null ? 0 : Integer.parseInt(query.replaceAll("\\D", ""));
			answer(x, "[" + String.join(",", draws.tailMap(after, false).values()) + "]");
		});
		server.createContext("/token", x -> {
			tokens.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			System.out.println("token: " + tokens.get(tokens.size() - 1));
			answer(x, "");
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange x, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		x.sendResponseHeaders(200, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}
}
