package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.MessageDigest;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Utility bills (state "ggsyf": charge areas, cities and units per kind; "utilityAccounts":
 * arrears per unit and account code) and mobile top-up paid from the account balance.
 */
class BillApi {

	static void register(BackendServer s) {
		s.apis.put("ggsyf", BillApi::areas);
		s.apis.put("ggsyf_query", BillApi::arrears);
		s.apis.put("ggsyf_charge", BillApi::charge);
		s.apis.put("sjcz_balance", BillApi::topUp);
	}

	/** The request's sign is the MD5 of merchant number, terminal number and key. */
	static boolean signed(JsonObject req) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((str(req, "merchantNo") + str(req, "terminalNo") + str(req, "key")).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equalsIgnoreCase(str(req, "sign"));
	}

	static JsonObject areas(JsonObject req, BackendServer s) throws Exception {
		JsonElement kind = s.state.getAsJsonObject("ggsyf").get(str(req, "busType"));
		if (!signed(req)) {
			return fail("签名错误");
		}
		if (kind == null) {
			return fail("暂不支持该缴费类型");
		}
		JsonObject reply = ok();
		reply.addProperty("info", kind.toString());
		return reply;
	}

	static JsonObject account(BackendServer s, JsonObject req) {
		JsonElement e = s.state.getAsJsonObject("utilityAccounts").get(str(req, "companyid") + "|" + str(req, "accountval"));
		return e == null ? null : e.getAsJsonObject();
	}

	static JsonObject arrears(JsonObject req, BackendServer s) throws Exception {
		if (!signed(req)) {
			return fail("签名错误");
		}
		JsonObject account = account(s, req);
		JsonObject info = new JsonObject();
		if (account == null) {
			info.addProperty("success", "F");
			info.addProperty("rcode", "404");
			info.addProperty("desc", "缴费账号不存在");
		} else {
			info = account.deepCopy();
			info.addProperty("success", "T");
			info.addProperty("rcode", "0000");
			info.addProperty("desc", "查询成功");
		}
		JsonObject reply = ok();
		reply.addProperty("info", info.toString());
		return reply;
	}

	static JsonObject charge(JsonObject req, BackendServer s) throws Exception {
		JsonObject account = account(s, req);
		if (!signed(req) || account == null || !str(account, "arrearId").equals(str(req, "arrearId"))) {
			return fail("缴费账号不存在");
		}
		BigDecimal left = new BigDecimal(str(account, "arrearsMoney")).subtract(new BigDecimal(str(req, "money")));
		account.addProperty("arrearsMoney", left.toPlainString());
		JsonObject reply = ok();
		reply.addProperty("msg", "缴费成功");
		return reply;
	}

	static JsonObject topUp(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null || !str(user, "payPassword").equals(str(req, "paypassword"))) {
			return fail("支付密码错误");
		}
		if (str(req, "czmobile").length() != 11) {
			return fail("充值号码错误");
		}
		JsonObject carrier = new JsonObject();
		carrier.addProperty("balance", "0.00");
		if (!UnionApi.move(s, user, carrier, str(req, "money"))) {
			return fail("余额不足");
		}
		JsonObject topUp = new JsonObject();
		topUp.addProperty("czmobile", str(req, "czmobile"));
		topUp.addProperty("money", str(req, "money"));
		s.state.getAsJsonArray("topups").add(topUp);
		JsonObject reply = ok();
		reply.addProperty("msg", "充值成功");
		reply.addProperty("mobile", str(req, "czmobile"));
		return reply;
	}
}
