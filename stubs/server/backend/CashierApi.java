package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Cashier: collecting from an Alipay or WeChat payer's code (state "payers"), the merchant's
 * records (state "cashierOrders"), refunds and the fee rates. A payment above 200 yuan waits
 * for the payer to confirm; the next query of the order settles it.
 */
class CashierApi {

	static final BigDecimal CONFIRM_ABOVE = new BigDecimal("200");

	static void register(BackendServer s) {
		s.apis.put("seachRate", CashierApi::rate);
		s.apis.put("zfpayG", (req, srv) -> collect(srv, "alipay", str(req, "Mobile"), str(req, "InTradeOrderNo"),
				str(req, "PayMoney"), str(req, "DynamicId"), str(req, "remark")));
		s.apis.put("weChatPayToZF", (req, srv) -> collect(srv, "wechat", str(req, "mobile"), str(req, "inTradeOrderNo"),
				str(req, "payMoney"), str(req, "dynamicId"), str(req, "remark")));
		s.apis.put("qryBookOrder", (req, srv) -> query(srv, str(req, "mobile"), str(req, "webOrderId")));
		s.apis.put("wxBookOrderToZF", (req, srv) -> query(srv, str(req, "mobile"), str(req, "webOrderId")));
		s.apis.put("nowSearch", CashierApi::records);
		s.apis.put("history", CashierApi::records);
		s.apis.put("czfpay", CashierApi::refund);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Fee of an amount at the merchant's rate for the pay flag, and what is paid with it. */
	static JsonObject rate(JsonObject req, BackendServer s) {
		JsonElement rate = s.state.getAsJsonObject("rates").get(str(req, "payFlag"));
		if (s.user(str(req, "mobile")) == null || rate == null) {
			return fail("不支持的交易类型");
		}
		BigDecimal money = new BigDecimal(str(req, "money"));
		BigDecimal fee = money.multiply(rate.getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
		JsonObject reply = ok();
		reply.addProperty("resno", "00");
		reply.addProperty("payFee", fee.toPlainString());
		reply.addProperty("payMoney", ("10".equals(str(req, "payFlag")) ? money.add(fee) : money.subtract(fee)).toPlainString());
		return reply;
	}

	static JsonObject order(BackendServer s, String mobile, String key, String value) {
		for (JsonElement e : s.state.getAsJsonArray("cashierOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "mobile").equals(mobile) && str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JsonObject collect(BackendServer s, String kind, String mobile, String orderNo, String amount, String code, String remark) {
		JsonObject merchant = s.user(mobile);
		JsonElement payer = s.state.getAsJsonObject("payers").get(code);
		if (merchant == null || payer == null || !kind.equals(str(payer.getAsJsonObject(), "kind"))) {
			return fail("付款码无效");
		}
		JsonArray orders = s.state.getAsJsonArray("cashierOrders");
		String id = String.valueOf(1000 + orders.size());
		JsonObject order = new JsonObject();
		order.addProperty("mobile", mobile);
		order.addProperty("id", id);
		order.addProperty("orderNumber", orderNo);
		order.addProperty("ydPayPosId", "Y" + id);
		order.addProperty("webOrderId", "W" + id);
		order.addProperty("AlipayOrderNo", "W" + id);
		order.addProperty("alipayOrderNo", "A" + id);
		order.addProperty("appID", kind);
		order.addProperty("payer", code);
		order.addProperty("logonId", str(payer.getAsJsonObject(), "logonId"));
		order.addProperty("tradeName", "收款");
		order.addProperty("adate", now());
		order.addProperty("czMoney", new BigDecimal(amount).setScale(2).toPlainString());
		order.addProperty("fee", new BigDecimal(amount).multiply(s.state.getAsJsonObject("rates")
				.get("alipay".equals(kind) ? "18" : "19").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP).toPlainString());
		order.addProperty("remark", remark);
		order.addProperty("success", "F");
		order.addProperty("tradeStatus", "接受成功等待支付");
		order.addProperty("resno", "02");
		orders.add(order);
		if (new BigDecimal(amount).compareTo(CONFIRM_ABOVE) <= 0) {
			settle(s, order);
		}
		JsonObject reply = "T".equals(str(order, "success")) ? ok() : fail(str(order, "tradeStatus"));
		reply.addProperty("msg", str(order, "tradeStatus"));
		for (String key : new String[] { "logonId", "alipayOrderNo", "webOrderId", "resno" }) {
			reply.addProperty(key, str(order, key));
		}
		reply.addProperty("inTradeOrderNo", orderNo);
		reply.addProperty("appId", kind);
		reply.addProperty("appID", kind);
		return reply;
	}

	/** The payer pays a waiting order when the balance covers it. */
	static void settle(BackendServer s, JsonObject order) {
		JsonObject payer = s.state.getAsJsonObject("payers").getAsJsonObject(str(order, "payer"));
		JsonObject merchant = s.user(str(order, "mobile"));
		String net = new BigDecimal(str(order, "czMoney")).subtract(new BigDecimal(str(order, "fee"))).toPlainString();
		boolean paid = new BigDecimal(str(payer, "balance")).compareTo(new BigDecimal(str(order, "czMoney"))) >= 0;
		if (paid) {
			payer.addProperty("balance", new BigDecimal(str(payer, "balance")).subtract(new BigDecimal(str(order, "czMoney"))).toPlainString());
			merchant.addProperty("balance", new BigDecimal(str(merchant, "balance")).add(new BigDecimal(net)).toPlainString());
		}
		order.addProperty("success", paid ? "T" : "F");
		order.addProperty("resno", paid ? "00" : "51");
		order.addProperty("tradeStatus", paid ? "交易成功" : "余额不足");
	}

	static JsonObject query(BackendServer s, String mobile, String webOrderId) {
		JsonObject order = order(s, mobile, "webOrderId", webOrderId);
		if (order == null) {
			return fail("订单不存在");
		}
		if ("02".equals(str(order, "resno"))) {
			settle(s, order);
		}
		return record(order);
	}

	static JsonObject record(JsonObject order) {
		JsonObject r = order.deepCopy();
		r.addProperty("status", "T".equals(str(order, "success")) ? "0" : "1");
		r.addProperty("msg", str(order, "tradeStatus"));
		return r;
	}

	/** The merchant's records whose date lies between startDate and endDate. */
	static JsonObject records(JsonObject req, BackendServer s) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.state.getAsJsonArray("cashierOrders")) {
			JsonObject o = e.getAsJsonObject();
			String day = str(o, "adate").substring(0, 10);
			if (str(o, "mobile").equals(str(req, "mobile")) && day.compareTo(str(req, "startDate")) >= 0
					&& day.compareTo(str(req, "endDate")) <= 0) {
				list.add(record(o));
			}
		}
		JsonObject reply = ok();
		reply.addProperty("msg", "查询成功");
		reply.add("list", list);
		return reply;
	}

	/** Gives a paid order's money back to its payer and records the refund. */
	static JsonObject refund(JsonObject req, BackendServer s) {
		JsonObject order = order(s, str(req, "Mobile"), "ydPayPosId", str(req, "YdPayPosId"));
		if (order == null || !"交易成功".equals(str(order, "tradeStatus"))) {
			return fail(order == null ? "订单不存在" : "该订单不能退款");
		}
		if (new BigDecimal(str(req, "PayMoney")).compareTo(new BigDecimal(str(order, "czMoney"))) != 0) {
			return fail("退款金额与订单不符");
		}
		JsonObject payer = s.state.getAsJsonObject("payers").getAsJsonObject(str(order, "payer"));
		JsonObject merchant = s.user(str(order, "mobile"));
		BigDecimal money = new BigDecimal(str(order, "czMoney"));
		payer.addProperty("balance", new BigDecimal(str(payer, "balance")).add(money).toPlainString());
		merchant.addProperty("balance", new BigDecimal(str(merchant, "balance")).subtract(money).toPlainString());
		order.addProperty("tradeStatus", "已退款");
		JsonObject refund = order.deepCopy();
		refund.addProperty("id", String.valueOf(1000 + s.state.getAsJsonArray("cashierOrders").size()));
		refund.addProperty("orderNumber", str(req, "InTradeOrderNo"));
		refund.addProperty("tradeName", "退款");
		refund.addProperty("adate", now());
		refund.addProperty("tradeStatus", "退款成功");
		s.state.getAsJsonArray("cashierOrders").add(refund);
		return ok();
	}
}
