/*
 * Stand-in for the web server at https://geo.example/showmap/ (a server, not rebuilt): an HTTPS
 * server on 127.0.0.1:443 that checks logins against an accounts file (one user:password a line)
 * and records the uploaded points and markers. Its certificate is the keystore named by
 * javax.net.ssl.keyStore (stubs/geo.p12).
 *
 * Run: java -Djavax.net.ssl.keyStore=stubs/geo.p12 -Djavax.net.ssl.keyStorePassword=changeit
 *      GeoServer accounts.txt uploads.txt
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class GeoServer {
	public static void main(String[] args) throws Exception {
		start(new File(args[0]), new File(args[1]));
	}

	public static HttpsServer start(File accounts, File uploads) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));

		// rup.php: the form fields u and p; answers the user name, or 0 when they don't match
		server.createContext("/showmap/rup.php", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : body(exchange).split("&")) {
				String[] field = pair.split("=", 2);
				if (field.length == 2)
					form.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
			}
			String user = form.get("u");
			boolean known = user != null
					&& Files.readAllLines(accounts.toPath()).contains(user + ":" + form.get("p"));
			System.out.println("login " + user + (known ? " accepted" : " refused"));
			answer(exchange, known ? user : "0");
		});

		// upload.php: lines joined with '|', each appended to the uploads file
		server.createContext("/showmap/upload.php", exchange -> {
			try (Writer writer = new FileWriter(uploads, true)) {
				for (String line : body(exchange).split("\\|")) {
					writer.write(line + "\n");
					System.out.println(line);
				}
			}
			answer(exchange, "1");
		});
		server.start();
		return server;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}
}
