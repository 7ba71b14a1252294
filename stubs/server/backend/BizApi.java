package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static backend.BackendServer.str;

/**
 * The merchant system (state "merchants": password, settlement account, trades). Answers carry
 * retcode ("00" ok) and errMsg; lists and objects go back as JSON text in "result".
 */
class BizApi {

	private static final long DAY = 24L * 3600 * 1000;

	static void register(BackendServer s) {
		s.apis.put("zflogin", (req, srv) -> {
			JsonObject m = merchant(srv, req);
			return m != null && str(m, "pwd").equals(str(req, "pwd")) ? reply("00", "登录成功") : reply("01", "商户号或密码错误");
		});
		s.apis.put("zfGetLastWeekTrade", (req, srv) -> {
			JsonObject m = merchant(srv, req);
			if (m == null) {
				return reply("01", "商户不存在");
			}
			JsonArray week = new JsonArray();
			for (JsonElement t : trades(m, 7)) {
				week.add(t);
			}
			JsonObject reply = reply("00", "查询成功");
			reply.addProperty("result", week.size() == 0 ? "" : week.toString());
			return reply;
		});
		s.apis.put("zfGetLastMonthAmt", (req, srv) -> {
			JsonObject m = merchant(srv, req);
			if (m == null) {
				return reply("01", "商户不存在");
			}
			BigDecimal sum = BigDecimal.ZERO.setScale(2);
			for (JsonElement t : trades(m, 30)) {
				sum = sum.add(new BigDecimal(str(t.getAsJsonObject(), "tranAmt")));
			}
			JsonObject reply = reply("00", "近30天交易金额");
			reply.addProperty("amount", sum.toPlainString());
			return reply;
		});
		s.apis.put("zfGetMerOutInfo", (req, srv) -> {
			JsonObject m = merchant(srv, req);
			if (m == null) {
				return reply("01", "商户不存在");
			}
			JsonObject info = new JsonObject();
			for (String k : new String[] { "merName", "accountName", "accountNo", "bankName" }) {
				info.addProperty(k, str(m, k));
			}
			JsonObject reply = reply("00", "查询成功");
			reply.addProperty("result", info.toString());
			return reply;
		});
	}

	static JsonObject reply(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("retcode", code);
		o.addProperty("errMsg", msg);
		return o;
	}

	/** The merchant with this code that belongs to the login phone, or null. */
	static JsonObject merchant(BackendServer s, JsonObject req) {
		JsonElement e = s.state.getAsJsonObject("merchants").get(str(req, "merCode"));
		return e != null && str(e.getAsJsonObject(), "mobile").equals(str(req, "loginName")) ? e.getAsJsonObject() : null;
	}

	/** Trades of the last days, newest first by the seed's order. */
	static JsonArray trades(JsonObject merchant, int days) {
		String from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * DAY));
		JsonArray out = new JsonArray();
		for (JsonElement t : merchant.getAsJsonArray("trades")) {
			if (str(t.getAsJsonObject(), "tranTime").compareTo(from) >= 0) {
				out.add(t);
			}
		}
		return out;
	}

	/** Seed trades give "daysAgo"; they get their time from today when the state is loaded. */
	static void dateTrades(JsonObject state) {
		for (Map.Entry<String, JsonElement> m : state.getAsJsonObject("merchants").entrySet()) {
			date(m.getValue().getAsJsonObject().getAsJsonArray("trades"), "tranTime", "yyyy-MM-dd HH:mm:ss");
		}
		for (Map.Entry<String, JsonElement> c : state.getAsJsonObject("sino").entrySet()) {
			date(c.getValue().getAsJsonObject().getAsJsonArray("trades"), "time", "yyyy-MM-dd HH:mm:ss.S");
		}
	}

	private static void date(JsonArray trades, String key, String format) {
		for (JsonElement t : trades) {
			JsonObject trade = t.getAsJsonObject();
			if (trade.has("daysAgo")) {
				long ago = trade.remove("daysAgo").getAsLong();
				trade.addProperty(key, new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() - ago * DAY)));
			}
		}
	}
}
