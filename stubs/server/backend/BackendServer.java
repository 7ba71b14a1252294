package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTPS server on 127.0.0.1:443 that answers every host the
 * data classes name (a hosts file points them here). A request body is either plain JSON or
 * {"code": hex(AES/ECB(MD5(key), json))} with the key the calling data class passes. Replies are
 * plain JSON. State starts from stubs/backend/data.json and is written back to the state file
 * (target/backend-state.json unless -Dbackend.state says otherwise) after every request.
 */
public class BackendServer {

	/** The AES keys that the data classes pass. */
	static final String[] KEYS = { "YOUR_AES_KEY", "your-16-byte-key", "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2",
			"YOUR_AES_KEY_XXX" };

	interface Api {
		JsonObject handle(JsonObject req, BackendServer server) throws Exception;
	}

	final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	final Map<String, Api> apis = new LinkedHashMap<String, Api>();
	public JsonObject state;
	private final File seed;
	private final File stateFile;
	private HttpsServer https;
	/** The ISO 8583 host, which shares this state. */
	public PosHost host;

	public BackendServer(File seed, File stateFile) throws IOException {
		this.seed = seed;
		this.stateFile = stateFile;
		reset();
		AccountApi.register(this);
		CardApi.register(this);
		SinoApi.register(this);
		UnionApi.register(this);
		BizApi.register(this);
		CashierApi.register(this);
		BillApi.register(this);
	}

	/** Back to the seed data. */
	public synchronized void reset() throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		BizApi.dateTrades(state);
	}

	/** Seed and state files from the system properties, as the tests and the start program use them. */
	public static BackendServer fromSettings() throws IOException {
		String stubs = System.getProperty("stubs.dir", "stubs");
		return new BackendServer(new File(stubs, "backend/data.json"),
				new File(System.getProperty("backend.state", "target/backend-state.json")));
	}

	public BackendServer start() throws Exception {
		int port = Integer.getInteger("backend.port", 443);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::serve);
		https.start();
		System.out.println("backend stand-in on https://127.0.0.1:" + port);
		host = new PosHost(this).start();
		return this;
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
		}
		if (host != null) {
			try {
				host.stop();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stub.keystore", "target/stub.jks");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		JsonObject reply;
		try (InputStream in = ex.getRequestBody()) {
			JsonObject req = decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			Api api = apis.get(name);
			if (api == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			synchronized (this) {
				reply = api.handle(req, this);
				save();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail("系统错误: " + e.getMessage());
		}
		System.out.println("backend " + name + " -> " + reply);
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the body as JSONUtil.formatJsonAES writes it, or as plain JSON. */
	static JsonObject decode(String body) throws Exception {
		JsonObject json = JsonParser.parseString(body).getAsJsonObject();
		if (json.size() != 1 || !json.has("code")) {
			return json;
		}
		String code = json.get("code").getAsString();
		for (String key : KEYS) {
			try {
				return JsonParser.parseString(aesDecrypt(key, code)).getAsJsonObject();
			} catch (Exception wrongKey) {
				// try the next key
			}
		}
		throw new IllegalArgumentException("no key decrypts the request");
	}

	static String aesDecrypt(String key, String hex) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private void save() throws IOException {
		File dir = stateFile.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Files.write(stateFile.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers for the APIs ----

	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("msg", "成功");
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("msg", msg);
		return o;
	}

	/** The user with this phone number, or null. */
	public synchronized JsonObject user(String mobile) {
		for (JsonElement e : state.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "mobile").equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The SMS code last sent to this phone, as the phone would show it; null if none. */
	public synchronized String smsCode(String mobile) {
		JsonElement code = state.getAsJsonObject("smsCodes").get(mobile);
		return code == null ? null : code.getAsString();
	}

	public static void main(String[] args) throws Exception {
		fromSettings().start();
	}
}
