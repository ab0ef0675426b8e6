/*
 * Stand-in for the catalogue server http://audio.example, which can't be had here: a small HTTP
 * server on localhost that serves the files of a folder (by default stubs/) by the request's path,
 * whatever host the request names. It so answers direct requests (http://localhost:PORT/...) and
 * requests sent to it as the HTTP proxy (http.proxyHost=localhost, http.proxyPort=PORT).
 *
 * Start: java stubs/catalogue/CatalogueServer.java [port] [folder]   (defaults: 18080 stubs)
 */
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class CatalogueServer {
	public static final int PORT = 18080;

	public static HttpServer start(int port, File folder) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			// A proxied request names the whole URL; only its path picks the file.
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean found = file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = new File(args.length > 1 ? args[1] : "stubs");
		start(port, folder);
		System.out.println("catalogue stub on http://localhost:" + port + "/ serving " + folder);
	}
}
