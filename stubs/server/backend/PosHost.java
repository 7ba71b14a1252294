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
 * messages in the terminals' framing (2-byte length, 11 bytes of TPDU and header, MTI, primary
 * bitmap, fields as the terminals pack them), keeps each terminal's keys and journal in the backend
 * state ("terminals"), and answers sign-in with work keys under the master key and the name that
 * the state's "posMerchants" gives the merchant of field 42 (an unknown merchant is refused), the RSA key
 * download with its public key, the master-key download with a new master key under the
 * terminal's transport key, the key enable, the EMV parameter queries and downloads (the backend
 * state's "emvKeys" and "emvApps"), settlement against the journal, voids, reversals and IC
 * result notices. The backend hands it the balance and sale packets that reach it as "J8583". It
 * checks MAC and PIN with the terminal's keys and the card's account, and MACs its financial
 * replies on the socket.
 */
public class PosHost {

	static final String RID = "A000000333";
	private static final SecureRandom RANDOM = new SecureRandom();
	private final BackendServer backend;
	private final KeyPair rsa;
	private ServerSocket server;
	/** Set by a test: the next MAC'd reply is damaged on the line. */
	public volatile boolean corruptNextMac;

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
			case 32:
			case 35:
				len = (Integer.parseInt(msg.substring(p, p + 2)) + 1) / 2 * 2;
				p += 2;
				break;
			case 21:
				len = Integer.parseInt(msg.substring(p, p + 2)) * 2;
				p += 2;
				break;
			case 36:
			case 48:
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

	/** A reply with its MAC (field 64) under the MAC key, over MTI, bitmap and fields. */
	String reply(Map<Integer, String> req, Map<Integer, String> fields, String mak) {
		fields.put(64, "0000000000000000");
		String framed = reply(req, fields);
		String data = framed.substring(4 + 22, framed.length() - 16);
		String mac = mac(bytes(mak), bytes(data));
		if (corruptNextMac) {
			corruptNextMac = false;
			mac = mac.substring(1) + (mac.charAt(0) == '0' ? '1' : '0');
		}
		return framed.substring(0, framed.length() - 16) + mac;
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
			return financial(framed, null, true).get("reply").getAsString();
		}
		if ("0400".equals(req.get(-1)) || "0620".equals(req.get(-1))) {
			return afterwards(req, t);
		}
		switch (net) {
		case "003": {
			if (!t.has("tmk")) {
				return reply(req, base(req, "A0"));
			}
			JsonElement name = backend.state.getAsJsonObject("posMerchants").get(ascii(req.get(42)));
			if (name == null) {
				return reply(req, base(req, "03"));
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
			f.put(63, lllvar(hex(name.getAsString().getBytes(java.nio.charset.Charset.forName("GBK")))));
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
			f = base(req, "00");
			f.put(62, lllvar("DF2110" + hex(des(Cipher.ENCRYPT_MODE, transport, tmk)) + "DF2204" + check(tmk)));
			return reply(req, f);
		}
		case "351":
			return reply(req, base(req, t.has("tmk") ? "00" : "A0"));
		case "372":
		case "382":
		case "370":
		case "380":
			f = base(req, "00");
			String params = emv(net, req.containsKey(62) ? req.get(62) : "");
			f.put(62, lllvar(asciiHex(params.isEmpty() ? "0" : "1") + params));
			return reply(req, f);
		case "201":
			return t.has("mak") ? settle(req, t) : reply(req, base(req, "A0"));
		default:
			return reply(req, base(req, "12"));
		}
	}

	/** The value of a tag in BER-TLV hex; one-byte tags too. */
	static String tlvValue(String tlv, String tag) {
		for (int p = 0; p < tlv.length();) {
			int tagLength = (Integer.parseInt(tlv.substring(p, p + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			String t = tlv.substring(p, p + tagLength);
			p += tagLength;
			int len = Integer.parseInt(tlv.substring(p, p + 2), 16);
			p += 2;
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
		return financial(framed, payee, false);
	}

	/**
	 * As above; signed replies carry a MAC. A void (processing code 20...) finds its sale by batch and
	 * trace (field 61) in the terminal's journal and moves the amount back; an approved sale is
	 * journalled, and a chip card's cryptogram (9F26 of field 55) gets the issuer's answer (tag 91) in field 48. A zero amount is refused (13).
	 */
	JsonObject financial(String framed, JsonObject payee, boolean signed) {
		Map<Integer, String> req = parse(framed.substring(4));
		JsonObject t = terminal(ascii(req.get(41)));
		JsonObject account = CardApi.bankAccount(backend, req.get(2).replace("F", ""));
		JsonObject sale = req.containsKey(61) ? entry(t, req.get(61).substring(0, 6), req.get(61).substring(6, 12)) : null;
		String code = "00";
		if (!t.has("mak")) {
			code = "A0";
		} else if (!mac(bytes(str(t, "mak")), bytes(req.get(0))).equals(req.get(64))) {
			code = "A0";
		} else if (account == null) {
			code = "14";
		} else if (!req.containsKey(52) || !pin(bytes(str(t, "pik")), req.get(52), req.get(2).replace("F", "")).equals(str(account, "pin"))) {
			code = "55";
		} else if (req.get(3).startsWith("20")) {
			code = sale == null || !"sale".equals(str(sale, "type")) ? "25" : !"ok".equals(str(sale, "state")) ? "12"
					: !str(sale, "amount").equals(req.get(4)) ? "64"
					: !move(sale, false) ? "51" : "00";
		} else if (req.containsKey(4) && new BigDecimal(req.get(4)).signum() == 0) {
			code = "13";
		} else if (req.containsKey(4) && payee == null) {
			code = "14";
		} else if (req.containsKey(4) && !UnionApi.move(backend, account, payee, new BigDecimal(req.get(4)).movePointLeft(2).toPlainString())) {
			code = "51";
		}
		Map<Integer, String> f = base(req, code);
		f.put(37, asciiHex(String.format("%012d", System.currentTimeMillis() % 1000000000000L)));
		if ("00".equals(code) && req.containsKey(4)) {
			f.put(38, asciiHex(String.format("%06d", RANDOM.nextInt(1000000))));
			String arqc = req.containsKey(55) ? tlvValue(req.get(55), "9F26") : "";
			if (!arqc.isEmpty()) {
				String issuer = "910A" + arpc(bytes(str(t, "mak")), arqc, asciiHex(code)) + asciiHex(code);
				f.put(48, String.format("%04d", issuer.length()) + issuer);
			}
			JsonObject e = new JsonObject();
			e.addProperty("type", sale == null ? "sale" : "void");
			e.addProperty("batch", req.get(60).substring(2, 8));
			e.addProperty("trace", req.get(11));
			e.addProperty("amount", req.get(4));
			e.addProperty("from", req.get(2).replace("F", ""));
			e.addProperty("to", sale == null ? cardOf(payee) : str(sale, "to"));
			e.addProperty("original", sale == null ? "" : str(sale, "batch") + str(sale, "trace"));
			e.addProperty("state", "ok");
			journal(t).add(e);
			if (sale != null) {
				sale.addProperty("state", "voided");
			}
		}
		if ("00".equals(code) && !req.containsKey(4)) {
			String cents = new BigDecimal(str(account, "balance")).movePointRight(2).abs().toPlainString();
			f.put(54, lllvar(asciiHex("1002156" + (str(account, "balance").startsWith("-") ? "D" : "C") + String.format("%012d", Long.parseLong(cents)))));
		}
		JsonObject out = new JsonObject();
		out.addProperty("reply", signed && t.has("mak") ? reply(req, f, str(t, "mak")) : reply(req, f));
		out.addProperty("code", code);
		out.addProperty("balance", account == null ? "" : str(account, "balance"));
		return out;
	}

	/** The issuer's answer to the card's cryptogram: the ARQC with the answer code over it, enciphered. */
	static String arpc(byte[] key, String arqc, String arc) {
		byte[] block = bytes(arqc);
		byte[] code = bytes(arc);
		block[0] ^= code[0];
		block[1] ^= code[1];
		return hex(des(Cipher.ENCRYPT_MODE, key, block));
	}

	static com.google.gson.JsonArray journal(JsonObject t) {
		if (!t.has("journal")) {
			t.add("journal", new com.google.gson.JsonArray());
		}
		return t.getAsJsonArray("journal");
	}

	static JsonObject entry(JsonObject t, String batch, String trace) {
		for (JsonElement e : journal(t)) {
			if (str(e.getAsJsonObject(), "batch").equals(batch) && str(e.getAsJsonObject(), "trace").equals(trace)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	String cardOf(JsonObject account) {
		for (Map.Entry<String, JsonElement> e : backend.state.getAsJsonObject("bank").entrySet()) {
			if (e.getValue() == account) {
				return e.getKey();
			}
		}
		return "";
	}

	/** Moves a journalled amount back (undo) or again (redo) between its two cards. */
	boolean move(JsonObject e, boolean redo) {
		JsonObject from = CardApi.bankAccount(backend, str(e, redo ? "from" : "to"));
		JsonObject to = CardApi.bankAccount(backend, str(e, redo ? "to" : "from"));
		return from != null && to != null && UnionApi.move(backend, from, to, new BigDecimal(str(e, "amount")).movePointLeft(2).toPlainString());
	}

	/**
	 * A reversal (0400) undoes the journalled sale or void of its batch and trace; an IC result
	 * notice (0620) is acknowledged. Both need a good MAC, and the replies are MAC'd.
	 */
	String afterwards(Map<Integer, String> req, JsonObject t) {
		if (!t.has("mak") || !req.containsKey(64) || !mac(bytes(str(t, "mak")), bytes(req.get(0))).equals(req.get(64))) {
			return reply(req, base(req, "A0"));
		}
		String code = "00";
		if ("0400".equals(req.get(-1))) {
			JsonObject e = entry(t, req.get(60).substring(2, 8), req.get(11));
			if (e == null || !"ok".equals(str(e, "state"))) {
				code = "25";
			} else if (!move(e, "void".equals(str(e, "type")))) {
				code = "51";
			} else {
				e.addProperty("state", "reversed");
				JsonObject sale = "void".equals(str(e, "type")) ? entry(t, str(e, "original").substring(0, 6), str(e, "original").substring(6)) : null;
				if (sale != null) {
					sale.addProperty("state", "ok");
				}
			}
		}
		return reply(req, base(req, code), str(t, "mak"));
	}

	/**
	 * Settlement: the journal's in-card totals of the batch (sales, voided or not, as credits; voids
	 * as debits), "1" at position 30 when the terminal's totals agree and "2" when not; the batch
	 * is then closed.
	 */
	String settle(Map<Integer, String> req, JsonObject t) {
		String batch = req.get(60).substring(2, 8);
		long[] sums = new long[4];
		for (java.util.Iterator<JsonElement> i = journal(t).iterator(); i.hasNext();) {
			JsonObject e = i.next().getAsJsonObject();
			if (str(e, "batch").equals(batch)) {
				boolean sale = "sale".equals(str(e, "type"));
				if (!"reversed".equals(str(e, "state"))) {
					sums[sale ? 0 : 2] += Long.parseLong(str(e, "amount"));
					sums[sale ? 1 : 3]++;
				}
				i.remove();
			}
		}
		String totals = String.format("%012d%03d%012d%03d", sums[0], sums[1], sums[2], sums[3]);
		Map<Integer, String> f = base(req, "00");
		String data = totals + (totals.equals(req.get(48).substring(0, 30)) ? "1" : "2") + String.format("%031d", 0);
		f.put(48, String.format("%04d", data.length()) + data);
		return reply(req, f);
	}

	/** EMV parameters: a query lists the CA keys or AIDs, a download sends one; "1" leads, "0" when there are none. */
	String emv(String net, String request) {
		boolean keys = net.startsWith("37");
		StringBuilder out = new StringBuilder();
		for (JsonElement e : backend.state.getAsJsonArray(keys ? "emvKeys" : "emvApps")) {
			JsonObject p = e.getAsJsonObject();
			if ("372".equals(net)) {
				out.append(tlv("9F06", str(p, "9F06"))).append(tlv("9F22", str(p, "9F22"))).append(tlv("DF05", asciiHex(str(p, "DF05"))));
			} else if ("382".equals(net)) {
				out.append(tlv("9F06", str(p, "9F06")));
			} else if (tlvValue(request, "9F06").equals(str(p, "9F06")) && (!keys || tlvValue(request, "9F22").equals(str(p, "9F22")))) {
				for (Map.Entry<String, JsonElement> tag : p.entrySet()) {
					out.append(tlv(tag.getKey(), "DF05".equals(tag.getKey()) ? asciiHex(tag.getValue().getAsString()) : tag.getValue().getAsString()));
				}
			}
		}
		return out.toString();
	}

	static String tlv(String tag, String value) {
		int n = value.length() / 2;
		return tag + (n > 0x7f ? "81" : "") + String.format("%02X", n) + value;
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
