/*
 * Stand-in for the shuttle tracker server, which can't be had here: serves the JSON documents under
 * a folder, each at the path it stands at (get_data.php, apis/get_locations/evnu2013), read afresh
 * on each request, and 404 for anything else, on 127.0.0.1 port 80. The hosts file beside this
 * folder (stubs/hosts) points the app's fixed host at it.
 */
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TrackerServer {

	private final HttpServer server;

	public TrackerServer(Path documents) throws IOException {
		Path root = documents.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.start();
	}

	private static void serve(HttpExchange exchange, Path root) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		byte[] body = file.startsWith(root) && Files.isRegularFile(file)
				? Files.readAllBytes(file) : null;
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	public void stop() {
		server.stop(0);
	}
}
