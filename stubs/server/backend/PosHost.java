package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.str;

/**
 * Stand-in for the ISO 8583 POS host on a loopback port (default 5559, -Dposhost.port). It reads
 * messages in the reader terminal's framing (2-byte length, TPDU, header, MTI, primary bitmap,
 * fields as the terminal packs them), keeps each terminal's keys in the backend state
 * ("terminals"), and answers sign-in with work keys under the master key, the RSA key download
 * with its public key, the master-key download with a new master key under the terminal's
 * transport key, and the key enable. The backend hands it the balance and sale packets that
 * reach it as "J8583": it checks MAC and PIN with the terminal's keys and the card's account.
 */
public class PosHost {

	static final String RID = "A000000333";
	private static final SecureRandom RANDOM = new SecureRandom();
	private final BackendServer backend;
	private final KeyPair rsa;
	private ServerSocket server;

	public PosHost(BackendServer backend) throws Exception {
		this.backend = backend;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		rsa = generator.generateKeyPair();
	}

	public PosHost start() throws Exception {
		int port = Integer.getInteger("poshost.port", 5559);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					serve(server.accept());
				} catch (Exception e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.out.println("8583 host stand-in on 127.0.0.1:" + port);
		return this;
	}

	public void stop() throws Exception {
		server.close();
	}

	private void serve(Socket socket) {
		Thread t = new Thread(() -> {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				String reply;
				synchronized (backend) {
					reply = answer(String.format("%04X", body.length) + hex(body));
				}
				OutputStream out = s.getOutputStream();
				out.write(bytes(reply));
				out.flush();
				s.shutdownOutput();
				in.read();
			} catch (java.net.SocketException closed) {
				// the terminal hung up
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// ---- message codec ----

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	static String ascii(String hex) {
		return new String(bytes(hex));
	}

	static String asciiHex(String text) {
		return hex(text.getBytes());
	}

	/** A request without its length: fields by number, -1 the MTI, 0 the MAC data. */
	static Map<Integer, String> parse(String msg) {
		Map<Integer, String> f = new TreeMap<Integer, String>();
		int at = 22;
		f.put(-1, msg.substring(at, at + 4));
		byte[] bitmap = bytes(msg.substring(at + 4, at + 20));
		int p = at + 20;
		for (int n = 2; n <= 64; n++) {
			if ((bitmap[(n - 1) / 8] & (0x80 >>> ((n - 1) % 8))) == 0) {
				continue;
			}
			int len;
			switch (n) {
			case 2:
			case 35:
				len = (Integer.parseInt(msg.substring(p, p + 2)) + 1) / 2 * 2;
				p += 2;
				break;
			case 21:
				len = Integer.parseInt(msg.substring(p, p + 2)) * 2;
				p += 2;
				break;
			case 36:
			case 60:
			case 61:
				len = (Integer.parseInt(msg.substring(p, p + 4)) + 1) / 2 * 2;
				p += 4;
				break;
			case 55:
			case 62:
			case 63:
				len = Integer.parseInt(msg.substring(p, p + 4)) * 2;
				p += 4;
				break;
			case 3:
			case 11:
			case 12:
				len = 6;
				break;
			case 4:
			case 38:
				len = 12;
				break;
			case 14:
			case 22:
			case 23:
			case 39:
				len = 4;
				break;
			case 25:
			case 26:
				len = 2;
				break;
			case 37:
				len = 24;
				break;
			case 41:
			case 52:
			case 53:
			case 64:
				len = 16;
				break;
			case 42:
				len = 30;
				break;
			case 49:
				len = 6;
				break;
			default:
				throw new IllegalArgumentException("field " + n + " is not handled");
			}
			if (n == 64) {
				f.put(0, msg.substring(at, p));
			}
			f.put(n, msg.substring(p, p + len));
			p += len;
		}
		return f;
	}

	/** A reply in the terminal's framing; values are already encoded as the terminal parses them. */
	static String reply(Map<Integer, String> req, Map<Integer, String> fields) {
		byte[] bitmap = new byte[8];
		StringBuilder body = new StringBuilder();
		for (Map.Entry<Integer, String> e : new TreeMap<Integer, String>(fields).entrySet()) {
			bitmap[(e.getKey() - 1) / 8] |= 0x80 >>> ((e.getKey() - 1) % 8);
			body.append(e.getValue());
		}
		String mti = req.get(-1).substring(0, 2) + String.format("%02X", Integer.parseInt(req.get(-1).substring(2), 16) + 0x10);
		String msg = "6000000003" + "613100310000" + mti + hex(bitmap) + body;
		return String.format("%04X", msg.length() / 2) + msg;
	}

	static String lllvar(String hexBytes) {
		return String.format("%04d", hexBytes.length() / 2) + hexBytes;
	}

	/** Echoes what the terminal checks, with the answer code and the time. */
	static Map<Integer, String> base(Map<Integer, String> req, String code) {
		Map<Integer, String> f = new TreeMap<Integer, String>();
		Date now = new Date();
		for (int n : new int[] { 3, 4, 11, 41, 42, 60 }) {
			if (req.containsKey(n)) {
				f.put(n, n == 60 ? String.format("%04d", req.get(60).length()) + req.get(60) : req.get(n));
			}
		}
		f.put(12, new SimpleDateFormat("HHmmss").format(now));
		f.put(13, new SimpleDateFormat("MMdd").format(now));
		f.put(39, asciiHex(code));
		return f;
	}

	static byte[] des(int mode, byte[] key, byte[] data) {
		try {
			byte[] k = key.length == 8 ? key : Arrays.copyOf(key, 24);
			if (key.length == 16) {
				System.arraycopy(key, 0, k, 16, 8);
			}
			String alg = key.length == 8 ? "DES" : "DESede";
			Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, alg));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String check(byte[] key) {
		return hex(des(Cipher.ENCRYPT_MODE, key, new byte[8])).substring(0, 8);
	}

	static byte[] randomKey(int length) {
		byte[] key = new byte[length];
		RANDOM.nextBytes(key);
		return key;
	}

	/** ANSI X9.9 over the data padded with zeros, as the reader computes it. */
	static String mac(byte[] mak, byte[] data) {
		byte[] block = new byte[8];
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		for (int i = 0; i < padded.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= padded[i + j];
			}
			block = des(Cipher.ENCRYPT_MODE, mak, block);
		}
		return hex(block);
	}

	// ---- terminals ----

	JsonObject terminal(String termNo) {
		if (!backend.state.has("terminals")) {
			backend.state.add("terminals", new JsonObject());
		}
		JsonObject terminals = backend.state.getAsJsonObject("terminals");
		if (!terminals.has(termNo)) {
			JsonObject t = new JsonObject();
			t.addProperty("batch", "000001");
			terminals.add(termNo, t);
		}
		return terminals.getAsJsonObject(termNo);
	}

	/** Answers a management message (sign-in and key download) by its network code in field 60. */
	String answer(String framed) {
		Map<Integer, String> req = parse(framed.substring(4));
		JsonObject t = terminal(ascii(req.get(41)));
		String net = req.get(60).substring(8, 11);
		Map<Integer, String> f;
		if ("0200".equals(req.get(-1))) {
			return financial(framed, null).get("reply").getAsString();
		}
		switch (net) {
		case "003": {
			if (!"1".equals(str(t, "enabled"))) {
				return reply(req, base(req, "A0"));
			}
			byte[] tmk = bytes(str(t, "tmk"));
			byte[] pik = randomKey(16);
			byte[] mak = randomKey(8);
			t.addProperty("pik", hex(pik));
			t.addProperty("mak", hex(mak));
			String batch = String.format("%06d", Integer.parseInt(str(t, "batch")) + 1);
			t.addProperty("batch", batch);
			f = base(req, "00");
			f.put(37, asciiHex(String.format("%012d", System.currentTimeMillis() % 1000000000000L)));
			f.put(60, "0011" + "00" + batch + "0030");
			f.put(62, lllvar(hex(des(Cipher.ENCRYPT_MODE, tmk, pik)) + check(pik) + hex(des(Cipher.ENCRYPT_MODE, tmk, mak))
					+ "0000000000000000" + check(mak)));
			String name = asciiHex("STAND-IN MERCHANT");
			f.put(63, String.format("%04d", name.length()) + name);
			return reply(req, f);
		}
		case "352": {
			RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
			String modulus = hex(key.getModulus().toByteArray());
			modulus = modulus.substring(modulus.length() - 256);
			f = base(req, "00");
			f.put(62, lllvar("9F0605" + RID + "9F220101" + "DF028180" + modulus + "DF0403" + String.format("%06X", key.getPublicExponent())));
			return reply(req, f);
		}
		case "350": {
			String tlv = req.get(62);
			String cipher = tlvValue(tlv, "DF23");
			BigInteger c = new BigInteger(cipher, 16);
			String padded = String.format("%0256X", c.modPow(((RSAPrivateKey) rsa.getPrivate()).getPrivateExponent(), ((RSAPrivateKey) rsa.getPrivate()).getModulus()));
			byte[] transport = bytes(padded.substring(padded.length() - 32));
			if (!check(transport).equals(tlvValue(tlv, "DF24"))) {
				return reply(req, base(req, "A0"));
			}
			byte[] tmk = randomKey(16);
			t.addProperty("tmk", hex(tmk));
			t.addProperty("enabled", "0");
			f = base(req, "00");
			f.put(62, lllvar("DF2110" + hex(des(Cipher.ENCRYPT_MODE, transport, tmk)) + "DF2204" + check(tmk)));
			return reply(req, f);
		}
		case "351":
			if (!t.has("tmk")) {
				return reply(req, base(req, "A0"));
			}
			t.addProperty("enabled", "1");
			return reply(req, base(req, "00"));
		default:
			return reply(req, base(req, "12"));
		}
	}

	static String tlvValue(String tlv, String tag) {
		for (int p = 0; p < tlv.length();) {
			String t = tlv.substring(p, p + 4);
			int len = Integer.parseInt(tlv.substring(p + 4, p + 6), 16);
			p += 6;
			if (len > 0x80) {
				len = Integer.parseInt(tlv.substring(p, p + (len - 0x80) * 2), 16);
				p += 2;
			}
			if (t.equals(tag)) {
				return tlv.substring(p, p + len * 2);
			}
			p += len * 2;
		}
		return "";
	}

	/**
	 * A balance or sale packet of a signed-in terminal: MAC with its MAC key, the PIN block with its
	 * PIN key and the card's account; a sale moves the amount to the payee. Returns the reply packet
	 * ("reply"), the answer code ("code") and the account's balance ("balance").
	 */
	JsonObject financial(String framed, JsonObject payee) {
		Map<Integer, String> req = parse(framed.substring(4));
		JsonObject t = terminal(ascii(req.get(41)));
		JsonObject account = CardApi.bankAccount(backend, req.get(2).replace("F", ""));
		String code = "00";
		if (!t.has("mak")) {
			code = "A0";
		} else if (!mac(bytes(str(t, "mak")), bytes(req.get(0))).equals(req.get(64))) {
			code = "A0";
		} else if (account == null) {
			code = "14";
		} else if (!req.containsKey(52) || !pin(bytes(str(t, "pik")), req.get(52), req.get(2).replace("F", "")).equals(str(account, "pin"))) {
			code = "55";
		} else if (req.containsKey(4) && payee == null) {
			code = "14";
		} else if (req.containsKey(4) && !UnionApi.move(backend, account, payee, new BigDecimal(req.get(4)).movePointLeft(2).toPlainString())) {
			code = "51";
		}
		Map<Integer, String> f = base(req, code);
		f.put(37, asciiHex(String.format("%012d", System.currentTimeMillis() % 1000000000000L)));
		if ("00".equals(code) && req.containsKey(4)) {
			f.put(38, asciiHex(String.format("%06d", RANDOM.nextInt(1000000))));
			f.put(48, "0020" + "910A0102030405060708");
		}
		if ("00".equals(code) && !req.containsKey(4)) {
			String cents = new BigDecimal(str(account, "balance")).movePointRight(2).abs().toPlainString();
			f.put(54, lllvar(asciiHex("1002156" + (str(account, "balance").startsWith("-") ? "D" : "C") + String.format("%012d", Long.parseLong(cents)))));
		}
		JsonObject out = new JsonObject();
		out.addProperty("reply", reply(req, f));
		out.addProperty("code", code);
		out.addProperty("balance", account == null ? "" : str(account, "balance"));
		return out;
	}

	/** The clear PIN of a format-0 block under the PIN key. */
	static String pin(byte[] pik, String block, String pan) {
		byte[] b = des(Cipher.DECRYPT_MODE, pik, bytes(block));
		byte[] p = bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			b[i] ^= p[i];
		}
		String field = hex(b);
		int len = Integer.parseInt(field.substring(0, 2));
		return len > 12 ? "" : field.substring(2, 2 + len);
	}
}
