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
