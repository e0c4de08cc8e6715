// Stand-in for the ad servers: the "dooziiad" web-ad page and the com.lanvilio screen-ad service
// (one encrypted ad, its image and its app file).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AdApi {
	// The remote config with ad nodes of every type the app handles; pick it with GameServer.setConfig(adsConfig()).
	public static final String ADS_CONFIG = "stubs/standin/config_ads.json";
	public static final String BASE = "http://127.0.0.1:" + GameServer.PORT + "/ads/";
	public static final String APP_URL = BASE + "fruit-tower.apk";
	// The same app file, sent in chunks with no length, as a streaming server sends it.
	public static final String APP_STREAM_URL = BASE + "stream/fruit-tower.apk";
	public static final byte[] APP = new byte[100000];
	private static final AtomicInteger mScreenRequests = new AtomicInteger();
	private static byte[] mImage;

	static {
		for (int i = 0; i < APP.length; i++)
			APP[i] = (byte) (i * 31 + 7);
	}

	static void install(HttpServer server) {
		server.createContext("/ads/", AdApi::serve);
	}

	public static String adsConfig() {
		try {
			return Files.readString(Path.of(ADS_CONFIG));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Screen ads served since the last reset.
	public static int screenRequests() {
		return mScreenRequests.get();
	}

	public static void reset() {
		mScreenRequests.set(0);
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		int code = 200, from = 0;
		if (path.equals("/ads/spot.html")) {
			body = ("<html><body style=\"margin:0;background:#fc6\"><a href=\"" + APP_URL
					+ "\"><h2>Fruit Tower</h2><p>Stack the fruit, free!</p></a></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else if (path.equals("/ads/screen.php")) {
			SecretKeySpec key = key(ex.getRequestHeaders().getFirst("appkey"));
			String plain = crypt(Cipher.DECRYPT_MODE, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), key);
			if (plain != null) {
				mScreenRequests.incrementAndGet();
				body = crypt(Cipher.ENCRYPT_MODE, "{\"error_code\":0,\"title\":\"Fruit Tower\",\"image\":\"" + BASE
						+ "screen.png\",\"url\":\"" + APP_URL + "\",\"package\":\"com.example.fruittower\"}", key)
						.getBytes(StandardCharsets.UTF_8);
			} else
				code = 400;
		} else if (path.equals("/ads/screen.png")) {
			body = image();
		} else if (path.equals("/ads/fruit-tower.apk") || path.equals("/ads/stream/fruit-tower.apk")) {
			body = APP;
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				code = from < APP.length ? 206 : 416;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APP.length - 1) + "/" + APP.length);
			}
		} else
			code = 404;
		int len = body == null || code == 416 ? 0 : body.length - from;
		ex.sendResponseHeaders(code, len == 0 ? -1 : path.startsWith("/ads/stream/") ? 0 : len);
		try (OutputStream os = ex.getResponseBody()) {
			if (len > 0)
				os.write(body, from, len);
		}
	}

	private static synchronized byte[] image() throws IOException {
		if (mImage == null) {
			BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 240; x++)
				for (int y = 0; y < 160; y++)
					img.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? Color.ORANGE.getRGB() : Color.GREEN.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			mImage = out.toByteArray();
		}
		return mImage;
	}

	// The scheme com.lanvilio.net.crypto.Encryptor uses: AES-GCM with a key from the appkey's SHA-256,
	// text = Base64(iv + cipher text).
	private static SecretKeySpec key(String appkey) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(appkey).getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(Arrays.copyOf(d, 16), "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String crypt(int mode, String text, SecretKeySpec key) {
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			if (mode == Cipher.ENCRYPT_MODE) {
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				c.init(mode, key, new GCMParameterSpec(128, iv));
				byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
				byte[] out = Arrays.copyOf(iv, 12 + enc.length);
				System.arraycopy(enc, 0, out, 12, enc.length);
				return Base64.getEncoder().encodeToString(out);
			}
			byte[] in = Base64.getDecoder().decode(text.trim());
			c.init(mode, key, new GCMParameterSpec(128, in, 0, 12));
			return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
