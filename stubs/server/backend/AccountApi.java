package backend;

import com.google.gson.JsonObject;

import java.util.Random;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Users: login, SMS codes, registration, passwords, profile, real-name authentication.
 */
class AccountApi {

	/** Fields of a user that the profile query answers. */
	static final String[] PROFILE = { "mobile", "userId", "merchantNo", "terminalNo", "name", "nickname", "idcard",
			"company", "job", "school", "sex", "area", "address", "memo", "authstatus", "userMerNo", "userTermNo",
			"bankCardNo", "remark" };

	private static final Random random = new Random();

	static void register(BackendServer s) {
		s.apis.put("userlogin", AccountApi::login);
		s.apis.put("smscode", AccountApi::smscode);
		s.apis.put("emailcodeSW", (req, srv) -> fail("暂不支持邮箱验证码"));
		s.apis.put("userregistersanwing", (req, srv) -> registerUser(req, srv, true));
		s.apis.put("userregistersanwingemail", (req, srv) -> registerUser(req, srv, true));
		s.apis.put("userregisterZFZG", (req, srv) -> registerUser(req, srv, false));
		s.apis.put("resetpassword", (req, srv) -> reset(req, srv, "password", "newpassword", "qrynewpassword"));
		s.apis.put("resetpaypassword", (req, srv) -> reset(req, srv, "payPassword", "newpaypassword", "qrynewpaypassword"));
		s.apis.put("updatepwd", (req, srv) -> change(req, srv, "password", "password", "newpassword", "qrynewpassword"));
		s.apis.put("updatePaypwd", (req, srv) -> change(req, srv, "payPassword", "paypassword", "newpaypassword", "qrynewpaypassword"));
		s.apis.put("querypayaccountinfo", AccountApi::profile);
		s.apis.put("updatepayaccountinfo", AccountApi::updateProfile);
		s.apis.put("doauthor", AccountApi::doauthor);
		s.apis.put("termcheck", (req, srv) -> str(srv.state, "terminalAdminPassword").equals(str(req, "password")) ? ok() : fail("验证密码错误"));
		s.apis.put("version", (req, srv) -> {
			JsonObject reply = ok();
			for (String k : new String[] { "versionCode", "versionName", "package", "fileSize" }) {
				reply.addProperty(k, str(srv.state.getAsJsonObject("version"), k));
			}
			return reply;
		});
	}

	static JsonObject login(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("该手机号尚未注册");
		}
		if (!str(user, "password").equals(str(req, "password"))) {
			return fail("用户名或密码错误");
		}
		user.addProperty("registrationId", str(req, "registrationId"));
		JsonObject reply = ok();
		reply.addProperty("msg", "登录成功");
		for (String key : new String[] { "mobile", "userId", "merchantNo", "terminalNo", "name", "authstatus" }) {
			reply.addProperty(key, str(user, key));
		}
		return reply;
	}

	/** Makes a six-digit code for the phone and "sends" it: the log shows it. */
	static JsonObject smscode(JsonObject req, BackendServer s) {
		String mobile = str(req, "mobile");
		if (mobile.length() != 11) {
			return fail("手机号码格式错误");
		}
		if ("1".equals(str(req, "flag")) == (s.user(mobile) != null)) {
			return fail(s.user(mobile) != null ? "该手机号已注册" : "该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.state.getAsJsonObject("smsCodes").addProperty(mobile, code);
		System.out.println("SMS to " + mobile + ": 验证码 " + code);
		return ok();
	}

	/** The code last sent to this phone matches, and is used up. */
	static boolean checkCode(JsonObject req, BackendServer s) {
		JsonObject codes = s.state.getAsJsonObject("smsCodes");
		String mobile = str(req, "mobile");
		if (str(req, "smscode").length() == 0 || !str(codes, mobile).equals(str(req, "smscode"))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	static JsonObject registerUser(JsonObject req, BackendServer s, boolean needsCode) {
		String mobile = str(req, "mobile");
		if (mobile.length() != 11) {
			return fail("手机号码格式错误");
		}
		if (s.user(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!str(req, "password").equals(str(req, "qrypassword")) || !str(req, "paypassword").equals(str(req, "qrypaypassword"))) {
			return fail("两次输入的密码不一致");
		}
		if (needsCode && !checkCode(req, s)) {
			return fail("验证码错误");
		}
		int n = s.state.getAsJsonArray("users").size() + 1;
		JsonObject user = new JsonObject();
		user.addProperty("mobile", mobile);
		user.addProperty("password", str(req, "password"));
		user.addProperty("payPassword", str(req, "paypassword"));
		user.addProperty("userId", String.valueOf(10000 + n));
		user.addProperty("merchantNo", String.format("9902900869%05d", n));
		user.addProperty("terminalNo", String.format("777%05d", n));
		user.addProperty("authstatus", "3");
		user.addProperty("balance", "0.00");
		user.addProperty("holdbalance", "0.00");
		s.state.getAsJsonArray("users").add(user);
		JsonObject reply = ok();
		reply.addProperty("msg", "注册成功");
		return reply;
	}

	static JsonObject reset(JsonObject req, BackendServer s, String field, String newKey, String confirmKey) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("该手机号尚未注册");
		}
		if (!str(req, newKey).equals(str(req, confirmKey))) {
			return fail("两次输入的密码不一致");
		}
		if (!checkCode(req, s)) {
			return fail("验证码错误");
		}
		user.addProperty(field, str(req, newKey));
		return ok();
	}

	static JsonObject change(JsonObject req, BackendServer s, String field, String oldKey, String newKey, String confirmKey) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null || !str(user, field).equals(str(req, oldKey))) {
			return fail("原密码错误");
		}
		if (!str(req, newKey).equals(str(req, confirmKey))) {
			return fail("两次输入的密码不一致");
		}
		user.addProperty(field, str(req, newKey));
		JsonObject reply = ok();
		reply.addProperty("msg", "更新成功");
		return reply;
	}

	static JsonObject profile(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("用户不存在");
		}
		JsonObject reply = ok();
		for (String key : PROFILE) {
			if (user.has(key)) {
				reply.add(key, user.get(key));
			}
		}
		return reply;
	}

	static JsonObject updateProfile(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("用户不存在");
		}
		for (String key : new String[] { "bankCardNo", "nickname", "userMerNo", "userTermNo", "company", "job", "school",
				"sex", "area", "address", "memo" }) {
			if (req.has(key)) {
				user.addProperty(key, str(req, key));
			}
		}
		return ok();
	}

	/** Real-name authentication: keeps the name, id and photos and puts the user under review. */
	static JsonObject doauthor(JsonObject req, BackendServer s) {
		JsonObject user = s.user(str(req, "mobile"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (str(req, "idcard").length() != 15 && str(req, "idcard").length() != 18) {
			return fail("身份证号码格式错误");
		}
		for (String key : new String[] { "name", "idcard", "immediateName", "immediatePhone" }) {
			user.addProperty(key, str(req, key));
		}
		for (String key : new String[] { "imgfront", "imgback", "imghead" }) {
			user.addProperty(key + "Bytes", java.util.Base64.getDecoder().decode(str(req, key)).length);
		}
		user.addProperty("authstatus", "2");
		user.addProperty("memo", "");
		return ok();
	}
}
