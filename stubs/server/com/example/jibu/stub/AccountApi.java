/*
 * Part of the stand-in backend (see StubServer): phone codes, login, third-party login and account bindings.
 * The server chooses each phone code; a test reads it from "phoneCodes", as a user reads the SMS.
 * A user's bindings are rows of "binds": {userId, loginType (0 QQ, 1 WeChat, 2 Weibo, 3 phone), openId}.
 */
package com.example.jibu.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {
	private final java.security.SecureRandom random = new java.security.SecureRandom();

	void register(final StubServer server) {
		server.action("user_sendPhoneCode", r -> {
			server.table("phoneCodes").removeAll(server.where("phoneCodes", "phone", r.get("phone")));
			String code = String.valueOf(10000 + random.nextInt(90000)); // the SMS the real server sends is this row
			server.insert("phoneCodes", new JSONObject().put("phone", r.get("phone")).put("code", code));
			return "";
		});
		server.action("user_login", r -> {
			if (!codeMatches(server, r.get("phone"), r.get("code"))) {
				return new StubServer.Reply(301, "验证码错误");
			}
			JSONObject bind = bindOf(server, 3, r.get("phone"));
			JSONObject user = bind != null ? server.user(bind.getInt("userId")) : newUser(server, 3, r.get("phone"));
			if (bind == null) {
				user.put("province", r.get("province")).put("city", r.get("city"));
			}
			return new JSONObject().put("id", user.getInt("id")).put("account", user.getInt("account"));
		});
		server.action("user_thridPartLogin", r -> {
			int loginType = r.getInt("loginType", -1);
			if (loginType < 0 || loginType > 2) {
				return new StubServer.Reply(301, "不支持的登录类型");
			}
			JSONObject bind = bindOf(server, loginType, r.get("openId"));
			JSONObject user = bind != null ? server.user(bind.getInt("userId")) : newUser(server, loginType, r.get("openId"));
			if (bind == null) {
				JSONObject info = new JSONObject(r.get("returnJson"));
				user.put("nickName", info.optString("screen_name", user.getString("nickName")));
			}
			return new JSONObject().put("id", user.getInt("id")).put("account", user.getInt("account"));
		});
		server.action("user_bindList", r -> {
			JSONArray list = new JSONArray();
			for (int loginType = 0; loginType <= 3; loginType++) {
				boolean isBind = false;
				for (JSONObject bind : server.where("binds", "userId", r.getInt("id", -1))) {
					isBind |= bind.getInt("loginType") == loginType;
				}
				list.put(new JSONObject().put("loginType", loginType).put("isBind", isBind));
			}
			return list;
		});
		server.action("user_bind", r -> {
			int loginType = r.getInt("loginType", -1);
			if (loginType == 3 && !codeMatches(server, r.get("openId"), r.get("code"))) {
				return new StubServer.Reply(302, "验证码错误");
			}
			JSONObject bind = bindOf(server, loginType, r.get("openId"));
			if (bind != null && bind.getInt("userId") != r.getInt("id", -1)) {
				return new StubServer.Reply(301, "已被其他用户绑定");
			}
			if (bind == null) {
				server.insert("binds", new JSONObject().put("userId", r.getInt("id", -1)).put("loginType", loginType)
						.put("openId", r.get("openId")));
			}
			return "";
		});
		server.action("user_removeBind", r -> {
			for (JSONObject bind : server.where("binds", "userId", r.getInt("id", -1))) {
				if (bind.getInt("loginType") == r.getInt("loginType", -1)) {
					server.table("binds").remove(bind);
				}
			}
			return "";
		});
	}

	private static boolean codeMatches(StubServer server, String phone, String code) {
		JSONObject sent = server.find("phoneCodes", "phone", phone);
		return sent != null && sent.optString("code").equals(code);
	}

	private static JSONObject bindOf(StubServer server, int loginType, String openId) throws Exception {
		for (JSONObject bind : server.where("binds", "openId", openId)) {
			if (bind.getInt("loginType") == loginType) {
				return bind;
			}
		}
		return null;
	}

	private static JSONObject newUser(StubServer server, int loginType, String openId) throws Exception {
		JSONObject user = server.insert("users", new JSONObject().put("icon", "").put("createTime", StubServer.now()));
		user.put("nickName", "用户" + user.getInt("id")).put("account", 100000 + user.getInt("id"));
		if (loginType == 3) {
			user.put("phone", openId);
		}
		server.insert("binds", new JSONObject().put("userId", user.getInt("id")).put("loginType", loginType).put("openId", openId));
		return user;
	}
}
