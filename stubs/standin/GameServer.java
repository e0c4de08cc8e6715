// Stand-in for the game's server: a small HTTP server on loopback (serves the remote config).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class GameServer {
	// The port of the app's setting R.string.server_base = "http://127.0.0.1:18766/".
	public static final int PORT = 18766;
	// Relative to the working directory, which is the project root when Maven runs the tests.
	public static final String CONFIG_FILE = "stubs/standin/config.json";

	private static GameServer mInstance;
	private final HttpServer mServer;
	private final Map<String, Function<Map<String, String>, String>> mHandlers = new ConcurrentHashMap<>();
	private volatile String mConfig;

	public static synchronized GameServer start() {
		if (mInstance == null) {
			try {
				mInstance = new GameServer();
				SocialApi.install(mInstance);
				ChallengeApi.install(mInstance);
				AdApi.install(mInstance.mServer);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return mInstance;
	}

	private GameServer() throws IOException {
		mConfig = Files.readString(Path.of(CONFIG_FILE));
		handle("/config.php", p -> HexFormat.of().formatHex(mConfig.getBytes(StandardCharsets.UTF_8)));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	public void stop() {
		synchronized (GameServer.class) {
			mServer.stop(0);
			if (mInstance == this) mInstance = null;
		}
	}

	// fn gets the request's params (query string and form body merged) and returns the response body.
	public void handle(String path, Function<Map<String, String>, String> fn) {
		mHandlers.put(path, fn);
	}

	// Replaces the remote config (plain JSON) that /config.php serves.
	public void setConfig(String json) {
		mConfig = json;
	}

	private void serve(HttpExchange ex) throws IOException {
		Function<Map<String, String>, String> fn = mHandlers.get(ex.getRequestURI().getPath());
		Map<String, String> params = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String text = fn == null ? "" : fn.apply(params);
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(fn == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parse(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) params.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
			else params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}
}
