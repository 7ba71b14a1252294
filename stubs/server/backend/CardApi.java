package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Bank cards: the banks' accounts (state "bank", card number to holder, bank, PIN and balance),
 * the cards a user binds (type 1 bank card, type 2 Sino card), and the card payments.
 */
class CardApi {

	static void register(BackendServer s) {
		s.apis.put("qrybankinfo", CardApi::list);
		s.apis.put("lockbankcard", CardApi::bind);
		s.apis.put("deletebankcard", CardApi::unbind);
		s.apis.put("dmsearch", (req, srv) -> {
			if (req.has("J8583")) {
				return reader(srv, req, null);
			}
			JsonObject[] payer = new JsonObject[1];
			JsonObject refused = swiped(req, srv, payer);
			if (refused != null) {
				return refused;
			}
			JsonObject reply = paid("查询成功");
			reply.addProperty("acct_balance", str(payer[0], "balance"));
			return reply;
		});
		s.apis.put("dmpay", (req, srv) -> pay(req, srv, srv.user(str(req, "mobile")), "收款成功"));
		s.apis.put("cardTransferAccounts", (req, srv) -> req.has("J8583") ? reader(srv, req, bankAccount(srv, str(req, "bankno")))
				: pay(req, srv, bankAccount(srv, str(req, "bankno")), "转账成功"));
		s.apis.put("dmrealtimepay", (req, srv) -> pay(req, srv, bankAccount(srv, str(req, "banknoIn")), "还款成功"));
		s.apis.put("dmrealtimecardpaycard", (req, srv) -> pay(req, srv, bankAccount(srv, str(req, "banknoIn")), "转账成功"));
		s.apis.put("dmrealtimecheck", (req, srv) -> {
			JsonObject payee = bankAccount(srv, str(req, "banknoIn"));
			JsonObject refused = payee == null ? refuse("14", "收款卡号无效") : swiped(req, srv, new JsonObject[1]);
			if (refused != null) {
				return refused;
			}
			JsonObject reply = paid("验证成功");
			reply.addProperty("name", str(payee, "name"));
			return reply;
		});
		s.apis.put("picup", CardApi::signature);
		s.apis.put("signUpload", (req, srv) -> {
			JsonObject reply = new JsonObject();
			boolean known = srv.state.has("terminals") && srv.state.getAsJsonObject("terminals").has(str(req, "termNo"));
			boolean signed = java.util.Base64.getDecoder().decode(str(req, "sign")).length > 0;
			reply.addProperty("respCode", known && signed ? "0000" : "0001");
			reply.addProperty("respDesc", !known ? "终端未签到" : signed ? "上传成功" : "签名为空");
			return reply;
		});
		s.apis.put("qrybalance", (req, srv) -> {
			JsonObject user = srv.user(str(req, "mobile"));
			if (user == null) {
				return fail("用户不存在");
			}
			JsonObject reply = ok();
			reply.addProperty("balance", str(user, "balance"));
			reply.addProperty("holdbalance", str(user, "holdbalance"));
			return reply;
		});
		s.apis.put("seachPercentage", (req, srv) -> {
			JsonObject reply = ok();
			reply.addProperty("percentage", srv.state.getAsJsonObject("rates").get("10").getAsBigDecimal().movePointRight(2).toPlainString());
			return reply;
		});
		s.apis.put("withdrawdeposit", (req, srv) -> fromBalance(req, srv, str(req, "bankno")));
		s.apis.put("realtimecashmoney", (req, srv) -> fromBalance(req, srv, str(req, "banknoIn")));
	}

	/** A packet of the Bluetooth reader, checked and answered by the 8583 host; its reply goes back as J8583. */
	static JsonObject reader(BackendServer s, JsonObject req, JsonObject payee) {
		JsonObject answer = s.host.financial(str(req, "J8583"), payee);
		String code = str(answer, "code");
		JsonObject reply = "00".equals(code) ? paid(str(req, "trans_code").equals("310000") ? "查询成功" : "转账成功")
				: refuse(code, "交易失败");
		if ("00".equals(code) && payee != null) {
			record(s, req);
		}
		reply.addProperty("acct_balance", str(answer, "balance"));
		reply.addProperty("J8583", str(answer, "reply"));
		return reply;
	}

	static JsonObject refuse(String resno, String msg) {
		JsonObject o = fail(msg);
		o.addProperty("resno", resno);
		return o;
	}

	static JsonObject paid(String msg) {
		JsonObject o = ok();
		o.addProperty("msg", msg);
		o.addProperty("resno", "00");
		return o;
	}

	/**
	 * The bank account of the card that the audio reader swiped, once its track, PIN block and MAC
	 * check out with the reader's keys; otherwise the refusal. The MAC covers the request's codes,
	 * the reader's terminal and merchant, the masked card number and the amount without its dot.
	 */
	static JsonObject swiped(JsonObject req, BackendServer s, JsonObject[] account) {
		java.util.Properties keys = com.concox.gm.SWReadCardController.card();
		String track2 = com.concox.gm.SWReadCardController.hex(com.concox.gm.SWReadCardController.des3(
				javax.crypto.Cipher.DECRYPT_MODE, keys.getProperty("tdk"), com.concox.gm.SWReadCardController.hex(str(req, "c2data"))));
		String pan = track2.substring(0, track2.indexOf('D'));
		account[0] = bankAccount(s, pan);
		if (account[0] == null) {
			return refuse("14", "无效卡号");
		}
		String masked = com.concox.gm.SWReadCardController.maskPan(pan);
		if (str(req, "pin_value").length() == 0) {
			if (!"贷记卡".equals(str(account[0], "type"))) {
				return refuse("55", "密码错误");
			}
		} else {
			byte[] block = com.concox.gm.SWReadCardController.des3(javax.crypto.Cipher.DECRYPT_MODE, keys.getProperty("pik"),
					com.concox.gm.SWReadCardController.hex(str(req, "pin_value")));
			byte[] panField = com.concox.gm.SWReadCardController.hex("0000" + masked.substring(masked.length() - 13, masked.length() - 1).replace('*', '0'));
			for (int i = 0; i < 8; i++) {
				block[i] ^= panField[i];
			}
			String field = com.concox.gm.SWReadCardController.hex(block);
			int length = Integer.parseInt(field.substring(0, 2));
			if (!field.substring(2, 2 + length).equals(str(account[0], "pin"))) {
				return refuse("55", "密码错误");
			}
			String text = str(req, "trans_code") + str(req, "trans_order_id") + str(req, "input_type_code") + str(req, "type_code")
					+ "95999999" + "950999999999999" + masked + str(req, "trans_at").replace(".", "");
			String mac = com.concox.gm.SWReadCardController.hex(com.concox.gm.SWReadCardController.mac(keys.getProperty("mak"), text.getBytes()));
			if (!mac.equals(str(req, "mac_value"))) {
				return refuse("A0", "MAC校验错");
			}
		}
		return null;
	}

	/** Moves the amount from the swiped card to the payee and keeps the payment for its signature. */
	static JsonObject pay(JsonObject req, BackendServer s, JsonObject payee, String done) {
		JsonObject[] payer = new JsonObject[1];
		JsonObject refused = payee == null ? refuse("14", "收款卡号无效") : swiped(req, s, payer);
		if (refused != null) {
			return refused;
		}
		if (!UnionApi.move(s, payer[0], payee, str(req, "trans_at"))) {
			return refuse("51", "余额不足");
		}
		record(s, req);
		return paid(done);
	}

	/** Keeps a card payment so that its signature can follow. */
	static void record(BackendServer s, JsonObject req) {
		JsonObject payment = new JsonObject();
		payment.addProperty("mobile", str(req, "mobile"));
		payment.addProperty("orderNumber", str(req, "trans_order_id"));
		payment.addProperty("amount", str(req, "trans_at"));
		if (!s.state.has("cardPayments")) {
			s.state.add("cardPayments", new JsonArray());
		}
		s.state.getAsJsonArray("cardPayments").add(payment);
	}

	/** The cardholder's signature for a card payment of this user. */
	static JsonObject signature(JsonObject req, BackendServer s) {
		JsonArray payments = s.state.has("cardPayments") ? s.state.getAsJsonArray("cardPayments") : new JsonArray();
		for (JsonElement e : payments) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "mobile").equals(str(req, "mobile")) && str(p, "orderNumber").equals(str(req, "orderNumber"))) {
				p.addProperty("signatureBytes", java.util.Base64.getDecoder().decode(str(req, "pic")).length);
				return ok();
			}
		}
		return fail("签名失败");
	}

	/** Withdraw, transfer or repay from the account balance to a card, after the pay password. */
	static JsonObject fromBalance(JsonObject req, BackendServer s, String cardNo) {
		JsonObject user = s.user(str(req, "mobile"));
		JsonObject card = bankAccount(s, cardNo);
		if (user == null || !str(user, "payPassword").equals(str(req, "paypassword"))) {
			return refuse("55", "支付密码错误");
		}
		if (card == null) {
			return refuse("14", "收款卡号无效");
		}
		if ("3".equals(str(req, "type")) && !"贷记卡".equals(str(card, "type"))) {
			return refuse("14", "非信用卡不能还款");
		}
		java.math.BigDecimal money = new java.math.BigDecimal(str(req, "money"));
		java.math.BigDecimal fee = money.multiply(s.state.getAsJsonObject("rates").get("10").getAsBigDecimal())
				.setScale(2, java.math.RoundingMode.HALF_UP);
		if (new java.math.BigDecimal(str(user, "balance")).compareTo(money.add(fee)) < 0) {
			return refuse("51", "余额不足");
		}
		user.addProperty("balance", new java.math.BigDecimal(str(user, "balance")).subtract(fee).toPlainString());
		UnionApi.move(s, user, card, money.toPlainString());
		return paid("交易成功");
	}

	static JsonArray cards(JsonObject user) {
		if (!user.has("cards")) {
			user.add("cards", new JsonArray());
		}
		return user.getAsJsonArray("cards");
	}

	/** The card of this number and type that the user has bound, or null. */
	static JsonObject boundCard(BackendServer s, String mobile, String cardNo, String type) {
		JsonObject user = s.user(mobile);
		if (user == null) {
			return null;
		}
		for (JsonElement e : cards(user)) {
			JsonObject card = e.getAsJsonObject();
			if (str(card, "cardno").equals(cardNo) && str(card, "type").equals(type)) {
				return card;
			}
		}
		return null;
	}

	/** The bank's account of this card, or null. */
	static JsonObject bankAccount(BackendServer s, String cardNo) {
		JsonElement e = s.state.getAsJsonObject("bank").get(cardNo);
		return e == null ? null : e.getAsJsonObject();
	}

	static JsonObject list(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : cards(user)) {
			if (str(e.getAsJsonObject(), "type").equals(str(req, "type"))) {
				JsonObject card = e.getAsJsonObject().deepCopy();
				card.addProperty("status", "0");
				list.add(card);
			}
		}
		JsonObject reply = ok();
		reply.add("list", list);
		return reply;
	}

	static JsonObject bind(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		String cardNo = str(req, "cardno");
		JsonObject account = bankAccount(s, cardNo);
		if (user == null) {
			return fail("用户不存在");
		}
		if (account == null || !str(account, "bank").equals(str(req, "bank"))) {
			return fail("卡号与开户银行不符");
		}
		if (!str(account, "name").equals(str(req, "name"))) {
			return fail("持卡人姓名与卡号不符");
		}
		if (boundCard(s, str(req, "mobile"), cardNo, "1") != null) {
			return fail("该银行卡已绑定");
		}
		JsonObject card = new JsonObject();
		for (String key : new String[] { "cardno", "bank", "province", "city", "district", "name", "linkedRow" }) {
			card.addProperty(key, str(req, key));
		}
		card.addProperty("type", "1");
		cards(user).add(card);
		JsonObject reply = ok();
		reply.addProperty("msg", "绑定成功");
		return reply;
	}

	static JsonObject unbind(JsonObject req, BackendServer s) {
		JsonObject card = boundCard(s, str(req, "mobile"), str(req, "cardNo"), str(req, "type"));
		if (card == null) {
			return fail("未绑定该卡");
		}
		cards(s.user(str(req, "mobile"))).remove(card);
		JsonObject reply = ok();
		reply.addProperty("msg", "解绑成功");
		return reply;
	}
}
