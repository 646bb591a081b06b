// Stand-in for the app market's server, run in the test JVM on port 8080 of this machine (the hosts
// file in stubs/ points the market hosts there). It answers payclient.external.getDownloadUrl at
// both paths that the code posts to, after checking nspKey: the HMAC-SHA1 (Base64) of the sorted
// query with the secret of the request's spid, which the clients send URL-encoded in the form body.
// The answer names the stand-in pay service apk, which it serves, and its md5.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MarketServer {
	/** Each spid with its secret, as the build's settings pay.hmacKey and pay.clientSecret give them to the two clients. */
	public static final Map<String, String> SECRETS = new HashMap<String, String>();
	static {
		SECRETS.put("payClient_00001", "YOUR_HMAC_KEY"); // PayHttpClient
		SECRETS.put("YOUR_SP_ID", "YOUR_CLIENT_SECRET"); // DownloadUrlFetcher
	}

	private final HttpServer server;
	private final Map<String, String> secrets;
	private final byte[] apk;

	public MarketServer(Map<String, String> secrets, File apk) throws IOException {
		this.secrets = secrets;
		this.apk = Files.readAllBytes(apk.toPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/market/api/externalApi", this::externalApi);
		server.createContext("/hwmarket/api/externalApi", this::externalApi);
		server.createContext("/download/HuaweiPayService.apk", exchange -> send(exchange, this.apk));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void externalApi(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String nspKey = params.remove("nspKey");
		StringJoiner content = new StringJoiner("&");
		params.forEach((key, value) -> content.add(key + "=" + value));
		String secret = secrets.get(decode(params.get("spid")));
		String answer;
		if (secret == null || nspKey == null || !hmacSha1(content.toString(), secret).equals(decode(nspKey))) {
			answer = "{\"rtnCode\":1,\"errMsg\":\"nspKey does not match\"}";
		} else if (!"payclient.external.getDownloadUrl".equals(decode(params.get("method")))) {
			answer = "{\"rtnCode\":2,\"errMsg\":\"unknown method\"}";
		} else {
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/HuaweiPayService.apk";
			answer = "{\"rtnCode\":0,\"downloadUrl\":\"" + url + "\",\"md5\":\"" + md5(apk) + "\"}";
		}
		System.out.println("market stand-in: " + exchange.getRequestURI() + " -> " + answer);
		send(exchange, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String decode(String value) {
		return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static String hmacSha1(String content, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
