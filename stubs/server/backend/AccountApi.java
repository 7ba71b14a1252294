package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * Users: login, registration, passwords, profile.
 */
class AccountApi {

	static void register(BackendServer s) {
		s.apis.put("userlogin", AccountApi::login);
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
}
