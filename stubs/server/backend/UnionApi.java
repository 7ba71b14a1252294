package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static backend.BackendServer.str;

/**
 * UnionPay QR: merchant opening, the merchant's receiving code, collecting from a customer's
 * wallet payment code (C2B) and paying a merchant's code with a bound card. Answers carry
 * responseCode ("00" done, "02" waiting, "04" not opened, other codes refused) and responseComment.
 */
class UnionApi {

	static void register(BackendServer s) {
		s.apis.put("YLQrcodeCheck", (req, srv) -> reply(opened(srv, req) ? "00" : "04", opened(srv, req) ? "商户已开通" : "商户未开通"));
		s.apis.put("YLregister", UnionApi::open);
		s.apis.put("NewYLQrcodeCheck", UnionApi::open);
		s.apis.put("querMerchant", (req, srv) -> {
			JsonObject user = srv.user(str(req, "mobile"));
			if (!opened(srv, req)) {
				return reply("04", "商户未开通");
			}
			return codes(reply("00", "商户已开通"), user);
		});
		s.apis.put("unionPayQR", UnionApi::receivingCode);
		s.apis.put("unionPayTM", UnionApi::collect);
		s.apis.put("queryOrder", UnionApi::collectResult);
		s.apis.put("unionOrderQuery", UnionApi::scanMerchantCode);
		s.apis.put("UnionMarketing", UnionApi::coupon);
		s.apis.put("unionPayPay", UnionApi::pay);
		s.apis.put("unionPayPayOrderQuery", UnionApi::payResult);
	}

	static JsonObject reply(String code, String comment) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("responseCode", code);
		o.addProperty("responseComment", comment);
		return o;
	}

	static boolean opened(BackendServer s, JsonObject req) {
		JsonObject user = s.user(str(req, "mobile"));
		return user != null && user.has("unionMerCode");
	}

	static JsonObject codes(JsonObject reply, JsonObject user) {
		reply.addProperty("unionMerCode", str(user, "unionMerCode"));
		reply.addProperty("unionTermCode", str(user, "unionTermCode"));
		return reply;
	}

	/** Opens the user as a UnionPay QR merchant: codes of its own, and the review passed. */
	static JsonObject open(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return reply("14", "用户不存在");
		}
		if (!user.has("unionMerCode")) {
			user.addProperty("unionMerCode", "898" + str(user, "merchantNo").substring(3));
			user.addProperty("unionTermCode", str(user, "terminalNo"));
			user.addProperty("authstatus", "0");
		}
		return codes(reply("00", "开通成功"), user);
	}

	static JsonObject receivingCode(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (!opened(s, req) || !str(user, "unionMerCode").equals(str(req, "merchantNo"))) {
			return reply("04", "商户未开通");
		}
		String code = "https://qr.pay.example/" + str(user, "unionMerCode");
		s.state.getAsJsonObject("qrCodes").addProperty(code, str(user, "mobile"));
		JsonObject reply = reply("00", "成功");
		reply.addProperty("qrCode", code);
		return reply;
	}

	static JsonObject order(BackendServer s, String id) {
		JsonElement e = s.state.getAsJsonObject("unionOrders").get(id);
		return e == null ? null : e.getAsJsonObject();
	}

	static String newOrder(BackendServer s, JsonObject order) {
		String id = "W" + (100000 + s.state.getAsJsonObject("unionOrders").size());
		s.state.getAsJsonObject("unionOrders").add(id, order);
		return id;
	}

	static BigDecimal fen(String amount) {
		return new BigDecimal(amount).movePointLeft(2);
	}

	/** Merchant scans a customer's wallet payment code: the order waits for the customer. */
	static JsonObject collect(JsonObject req, BackendServer s) {
		String dynamicId = str(req, "dynamicId");
		if (s.user(str(req, "mobile")) == null) {
			return reply("14", "用户不存在");
		}
		if (!s.state.getAsJsonObject("wallets").has(dynamicId)) {
			return reply("14", "无效的付款码");
		}
		JsonObject order = new JsonObject();
		order.addProperty("payee", str(req, "mobile"));
		order.addProperty("wallet", dynamicId);
		order.addProperty("amount", fen(str(req, "payMoney")).toPlainString());
		order.addProperty("inTradeOrderNo", str(req, "inTradeOrderNo"));
		order.addProperty("state", "02");
		String id = newOrder(s, order);
		JsonObject reply = reply("02", "等待用户确认");
		reply.addProperty("inTradeOrderNo", str(req, "inTradeOrderNo"));
		reply.addProperty("webOrderId", id);
		return reply;
	}

	/** The customer's wallet pays a waiting collection when its balance covers it. */
	static JsonObject collectResult(JsonObject req, BackendServer s) {
		JsonObject order = order(s, str(req, "webOrderId"));
		if (order == null || !str(order, "inTradeOrderNo").equals(str(req, "inTradeOrderNo"))) {
			return reply("25", "订单不存在");
		}
		if ("02".equals(str(order, "state"))) {
			JsonObject wallet = s.state.getAsJsonObject("wallets").getAsJsonObject(str(order, "wallet"));
			order.addProperty("state", move(s, wallet, s.user(str(order, "payee")), str(order, "amount")) ? "00" : "38");
		}
		return ids(reply(str(order, "state"), "00".equals(str(order, "state")) ? "交易成功" : "付款方余额不足"), req);
	}

	/** A result query's answer names the order that it asked for. */
	static JsonObject ids(JsonObject reply, JsonObject req) {
		reply.addProperty("inTradeOrderNo", str(req, "inTradeOrderNo"));
		reply.addProperty("webOrderId", str(req, "webOrderId"));
		return reply;
	}

	/** Moves an amount between balances; false when the payer's balance is short. */
	static boolean move(BackendServer s, JsonObject from, JsonObject to, String amount) {
		BigDecimal a = new BigDecimal(amount);
		BigDecimal have = new BigDecimal(str(from, "balance"));
		if (have.compareTo(a) < 0) {
			return false;
		}
		from.addProperty("balance", have.subtract(a).setScale(2).toPlainString());
		to.addProperty("balance", new BigDecimal(str(to, "balance")).add(a).setScale(2).toPlainString());
		return true;
	}

	/** A customer scans a merchant's receiving code: an order for that merchant. */
	static JsonObject scanMerchantCode(JsonObject req, BackendServer s) {
		JsonElement payee = s.state.getAsJsonObject("qrCodes").get(str(req, "qrCode"));
		if (payee == null) {
			return reply("14", "无效的收款码");
		}
		JsonObject order = new JsonObject();
		order.addProperty("payee", payee.getAsString());
		order.addProperty("state", "01");
		String id = newOrder(s, order);
		JsonObject reply = reply("00", "成功");
		reply.addProperty("webOrderId", id);
		reply.addProperty("inTradeOrderNo", id);
		reply.addProperty("payeeInfo", str(s.user(payee.getAsString()), "unionMerCode"));
		reply.addProperty("unionOrderNo", "T" + id);
		return reply;
	}

	/** The offer for an order: one yuan off from ten yuan up; below that no couponInfo. */
	static JsonObject coupon(JsonObject req, BackendServer s) {
		JsonObject order = order(s, str(req, "txnNo").substring(1));
		if (order == null) {
			return reply("25", "订单不存在");
		}
		JsonObject reply = reply("00", "成功");
		reply.addProperty("txnNo", str(req, "txnNo"));
		if (Integer.parseInt(str(req, "txnAmt")) >= 1000) {
			JsonObject coupon = new JsonObject();
			coupon.addProperty("offstAmt", 100);
			coupon.addProperty("desc", "满10元减1元");
			reply.addProperty("couponInfo", coupon.toString());
		}
		return reply;
	}

	/** Pays an order with one of the payer's bound cards; the bank answers on the result query. */
	static JsonObject pay(JsonObject req, BackendServer s) {
		JsonObject order = order(s, str(req, "payeeWebOrderId"));
		if (order == null || !"01".equals(str(order, "state"))) {
			return reply("25", "订单不存在或已支付");
		}
		JsonObject card = CardApi.boundCard(s, str(req, "mobile"), str(req, "accNo"), "1");
		if (card == null) {
			return reply("14", "无效卡号");
		}
		order.addProperty("card", str(req, "accNo"));
		order.addProperty("amount", fen(str(req, "payMoney")).toPlainString());
		order.addProperty("inTradeOrderNo", str(req, "inTradeOrderNo"));
		order.addProperty("state", "02");
		JsonObject reply = reply("02", "处理中");
		reply.addProperty("inTradeOrderNo", str(req, "inTradeOrderNo"));
		reply.addProperty("webOrderId", str(req, "payeeWebOrderId"));
		return reply;
	}

	static JsonObject payResult(JsonObject req, BackendServer s) {
		JsonObject order = order(s, str(req, "webOrderId"));
		if (order == null || !str(order, "inTradeOrderNo").equals(str(req, "inTradeOrderNo"))) {
			return reply("25", "订单不存在");
		}
		if ("02".equals(str(order, "state"))) {
			JsonObject account = CardApi.bankAccount(s, str(order, "card"));
			order.addProperty("state", move(s, account, s.user(str(order, "payee")), str(order, "amount")) ? "00" : "51");
		}
		return ids(reply(str(order, "state"), "00".equals(str(order, "state")) ? "交易成功" : "余额不足"), req);
	}
}
