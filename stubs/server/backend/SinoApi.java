package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Sino stored-value cards (state "sino": password, balance in SGD and CNY, trades) and the
 * all-code merchant QR payment from the account balance or a bound Sino card.
 */
class SinoApi {

	static void register(BackendServer s) {
		s.apis.put("lockSinoCard", SinoApi::bind);
		s.apis.put("seachSinoCardAccount", SinoApi::balance);
		s.apis.put("updSinoCardPassWord", SinoApi::changePassword);
		s.apis.put("sinoCardSerch", SinoApi::trades);
		s.apis.put("QMFAccountPay", (req, srv) -> allCodePay(req, srv, false));
		s.apis.put("QMFSinoCardPay", (req, srv) -> allCodePay(req, srv, true));
	}

	static JsonObject card(BackendServer s, String number) {
		JsonElement e = s.state.getAsJsonObject("sino").get(number);
		return e == null ? null : e.getAsJsonObject();
	}

	static JsonObject bind(JsonObject req, BackendServer s) {
		JsonObject card = card(s, str(req, "sinoCard"));
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null || card == null) {
			return fail("Sino卡号不存在");
		}
		if (!str(card, "name").equals(str(req, "name")) || !str(card, "password").equals(str(req, "passWord"))) {
			return fail("持卡人或密码错误");
		}
		if (CardApi.boundCard(s, str(req, "mobile"), str(req, "sinoCard"), "2") != null) {
			return fail("该Sino卡已绑定");
		}
		JsonObject bound = new JsonObject();
		bound.addProperty("cardno", str(req, "sinoCard"));
		bound.addProperty("name", str(card, "name"));
		bound.addProperty("type", "2");
		CardApi.cards(user).add(bound);
		return ok();
	}

	static JsonObject balance(JsonObject req, BackendServer s) {
		JsonObject card = card(s, str(req, "sinoCard"));
		if (card == null || !str(card, "password").equals(str(req, "passWord"))) {
			return fail("密码错误");
		}
		JsonObject reply = ok();
		reply.addProperty("amount", str(card, "amount"));
		reply.addProperty("cnyamount", str(card, "cnyamount"));
		return reply;
	}

	static JsonObject changePassword(JsonObject req, BackendServer s) {
		JsonObject card = card(s, str(req, "sinoCard"));
		if (card == null || !str(card, "password").equals(str(req, "oldpwd"))) {
			return fail("原密码错误");
		}
		card.addProperty("password", str(req, "newpwd"));
		return ok();
	}

	/** Trades between the two dates (yyyy-MM-dd, both included), newest last. */
	static JsonObject trades(JsonObject req, BackendServer s) {
		JsonObject card = card(s, str(req, "sinoCard"));
		if (card == null) {
			return fail("Sino卡号不存在");
		}
		JsonArray records = new JsonArray();
		for (JsonElement e : card.getAsJsonArray("trades")) {
			JsonObject t = e.getAsJsonObject();
			String day = str(t, "time").substring(0, 10);
			if (day.compareTo(str(req, "starttime")) >= 0 && day.compareTo(str(req, "endtime")) <= 0) {
				JsonObject r = t.deepCopy();
				r.addProperty("status", "0");
				r.addProperty("cardno", str(req, "sinoCard"));
				r.addProperty("name", str(card, "name"));
				records.add(r);
			}
		}
		JsonObject list = new JsonObject();
		list.add("list", records);
		JsonObject reply = ok();
		reply.add("list", list);
		return reply;
	}

	/** The payee is the merchant whose merchant and terminal numbers open the decrypted code. */
	static JsonObject allCodePay(JsonObject req, BackendServer s, boolean sinoCard) {
		JsonObject payer = s.user(str(req, "mobile"));
		String motosn = str(req, "motosn");
		JsonObject payee = null;
		for (JsonElement e : s.state.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (motosn.startsWith(str(u, "merchantNo") + str(u, "terminalNo"))) {
				payee = u;
			}
		}
		if (payer == null || payee == null) {
			return fail("无效的收款码");
		}
		String amount = new BigDecimal(str(req, "money")).movePointLeft(2).toPlainString();
		if (!sinoCard) {
			if (!str(payer, "payPassword").equals(str(req, "paypassword"))) {
				return fail("支付密码错误");
			}
			return UnionApi.move(s, payer, payee, amount) ? ok() : fail("余额不足");
		}
		for (JsonElement e : CardApi.cards(payer)) {
			JsonObject card = card(s, str(e.getAsJsonObject(), "cardno"));
			if ("2".equals(str(e.getAsJsonObject(), "type")) && str(card, "password").equals(str(req, "paypassword"))) {
				JsonObject from = new JsonObject();
				from.addProperty("balance", str(card, "cnyamount"));
				if (!UnionApi.move(s, from, payee, amount)) {
					return fail("Sino卡余额不足");
				}
				card.addProperty("cnyamount", str(from, "balance"));
				return ok();
			}
		}
		return fail("Sino卡密码错误");
	}
}
