/*
 * Stand-in for the splash images' CDN (http://cdn.example), which can't be reached here: a static
 * file server on 127.0.0.1 that serves the files under stubs/cdn/files by the path of each
 * request. The app's URLs stay as they are; start() points the JVM's HTTP proxy at this server.
 */
package cdn;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CdnServer {
	public static HttpServer start(File root) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Through a proxy the request line carries the absolute URL; only its path names the file.
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				// Sends no Content-Type header, which a CDN normally sends with each file; the
				// body is the file's bytes as stored.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
