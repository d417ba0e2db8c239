// Stand-in for the app's outside servers, on 127.0.0.1:80 (http) and :443 (https): the club site
// www.club.example (item API /-/item/v1 and ?json=1&displaylist= lists), the video feed on
// gdata.youtube.com, the app store log on www.agency.example (/appstore/log, listed by reports())
// and placeholder images on the image hosts. The hosts reach it through the hosts file stubs/hosts
// given as -Djdk.net.hosts.file; https uses stubs/keystore.p12, trusted through
// -Djavax.net.ssl.trustStore=stubs/truststore.p12.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Only the listed host and path pairs are answered; every other request gets an empty 404, and an
 * exception while answering prints its stack trace and then tries to send an empty 500.
 */
public class StubServer {

	private static final List<String> IMAGE_HOSTS = Arrays.asList("www.footballclub.example", "www.clubsite.example",
			"www.stadionclub.example", "i.ytimg.com");
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static SiteContent content;
	/** Each app store report as {package, regid}; null until the server runs. */
	private static List<String[]> reports;

	/** Starts the server: ports 80 and 443 on 127.0.0.1, and keeps it running. */
	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Stand-in server on 127.0.0.1:80 and :443");
	}

	/**
	 * Binds both ports once per JVM. Robolectric loads test classes again in its own class loader,
	 * so the one server of the JVM is the copy the system class loader holds, where there is one.
	 */
	public static void ensureStarted() throws Exception {
		shared().getMethod("start").invoke(null);
	}

	/** The app store reports received so far, oldest first, each {package, regid}. */
	@SuppressWarnings("unchecked")
	public static List<String[]> reports() throws Exception {
		return (List<String[]>) shared().getMethod("reportList").invoke(null);
	}

	private static Class<?> shared() {
		try {
			return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	public static synchronized List<String[]> reportList() {
		return reports == null ? Collections.<String[]>emptyList() : new ArrayList<String[]>(reports);
	}

	public static synchronized void start() throws Exception {
		if (reports != null) {
			return;
		}
		// The stubs folder is the one holding the hosts file.
		String hosts = System.getProperty("jdk.net.hosts.file");
		File dir = hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("stubs");
		content = new SiteContent(new String(Files.readAllBytes(new File(dir, "content.json").toPath()), StandardCharsets.UTF_8));

		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
			keys.load(in, PASSWORD);
		}
		// Named providers: Robolectric may have put Conscrypt first.
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				answer(exchange);
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", handler);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		reports = new ArrayList<String[]>();
	}

	private static void answer(HttpExchange exchange) {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			String text = null;
			byte[] body = null;
			String type = "application/json; charset=utf-8";
			if (host.equals("www.club.example")) {
				if (path.startsWith("/-/item/v1")) {
					text = content.itemApi(path.substring("/-/item/v1".length()), params);
				} else if ("1".equals(params.get("json"))) {
					text = content.displayList(path, params.get("displaylist"));
				}
			} else if (host.equals("gdata.youtube.com") && path.matches("/feeds/api/users/[^/]+/uploads")) {
				text = content.videoFeed(params);
			} else if (host.equals("www.agency.example")) {
				if (path.equals("/appstore/log") && params.containsKey("package")) {
					synchronized (StubServer.class) {
						reports.add(new String[] { params.get("package"), params.get("regid") });
					}
					text = "OK";
					type = "text/plain; charset=utf-8";
				}
			} else if (IMAGE_HOSTS.contains(host) && path.matches("(?i).*\\.(jpe?g|png|gif)")) {
				body = png(host + path);
				type = "image/png";
			}
			if (text != null) {
				body = text.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	/** A 160x120 placeholder of one light colour taken from the image's address. */
	private static byte[] png(String address) throws Exception {
		int hash = address.hashCode();
		// Each channel is 0x60 plus seven bits of the hash, so it lies between 96 and 223 and the
		// colour stays light; the same address always gives the same colour.
		int rgb = ((0x60 + (hash >> 16 & 0x7f)) << 16) | ((0x60 + (hash >> 8 & 0x7f)) << 8) | (0x60 + (hash & 0x7f));
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
