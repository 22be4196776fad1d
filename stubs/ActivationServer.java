/*
 * Stand-in for the vendor's activation (licence) server, whose real address is unknown. It listens
 * on 127.0.0.1:8090 (stubs/hosts points activation.example.com here) and refuses every request
 * with status 403 and the body "refused": it never accepts a code.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class ActivationServer {

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = "refused".getBytes("UTF-8");
			exchange.sendResponseHeaders(403, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(8090);
	}
}
