/*
 * Part of the stand-in backend (see StubServer): points, medals and the points store.
 * Every figure reads the one ledger "scores" (server.score / server.totalScore): the daily login (rule 1),
 * shares by rule (user_share), and orders, which spend points as negative rows under rule 20.
 * Medals are earned from the user's own stored rows by the rules of seed "medals".
 */
package com.example.jibu.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PointsApi {
	/** The score rule under which orders spend points. */
	static final int RULE_EXCHANGE = 20;

	void register(final StubServer server) {
		server.action("user_loginScore", r -> {
			int userId = r.getInt("id", -1);
			server.user(userId);
			for (JSONObject row : server.where("scores", "userId", userId)) {
				if (row.getInt("shareRuleId") == 1 && row.getString("createTime").startsWith(StubServer.now().substring(0, 10))) {
					return new StubServer.Reply(301, "今日已领取登录奖励");
				}
			}
			int ruleScore = rule(server, 1).getInt("score");
			server.score(userId, 1, ruleScore);
			return new JSONObject().put("ruleScore", ruleScore);
		});
		// 分享：每分享满规则的次数(times)得一次分
		server.action("user_share", r -> {
			int userId = r.getInt("id", -1);
			int ruleId = r.getInt("shareRuleId", -1);
			JSONObject rule = rule(server, ruleId);
			server.user(userId);
			server.insert("shares", new JSONObject().put("userId", userId).put("shareRuleId", ruleId)
					.put("shareId", r.getInt("shareId", -1)).put("createTime", StubServer.now()));
			int shares = 0;
			for (JSONObject row : server.where("shares", "userId", userId)) {
				if (row.getInt("shareRuleId") == ruleId) {
					shares++;
				}
			}
			int times = rule.optInt("times", 1);
			int remainingTimes = shares % times == 0 ? 0 : times - shares % times;
			if (remainingTimes == 0) {
				server.score(userId, ruleId, rule.getInt("score"));
			}
			return new JSONObject().put("remainingTimes", remainingTimes).put("ruleScore", rule.getInt("score"));
		});
		server.action("user_medalList", r -> medals(server, r.getInt("id", -1)));
		server.action("product_list", r -> {
			JSONArray page = StubServer.page(server.table("products"), r.getInt("page", 1), 10);
			JSONArray array = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject p = page.getJSONObject(i);
				array.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
						.put("icon", p.getString("icon")).put("score", p.getInt("score"))
						.put("buyMemberCount", buyMemberCount(server, p.getInt("id")))
						.put("remainingNumber", p.getInt("remainingNumber")));
			}
			return array;
		});
		server.action("product_detail", r -> {
			JSONObject p = server.find("products", "id", r.getInt("id", -1));
			return new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
					.put("score", p.getInt("score")).put("buyMemberCount", buyMemberCount(server, p.getInt("id")))
					.put("url", p.getString("url")).put("iconList", p.getJSONArray("iconList"));
		});
		// 兑换：库存不足302，积分不足301；成功则扣积分、减库存、记订单
		server.action("product_buy", r -> {
			int userId = r.getInt("userId", -1);
			JSONObject p = server.find("products", "id", r.getInt("id", -1));
			server.user(userId);
			if (p.getInt("remainingNumber") <= 0) {
				return new StubServer.Reply(302, "");
			}
			if (server.totalScore(userId) < p.getInt("score")) {
				return new StubServer.Reply(301, "");
			}
			p.put("remainingNumber", p.getInt("remainingNumber") - 1);
			server.score(userId, RULE_EXCHANGE, -p.getInt("score"));
			JSONObject order = new JSONObject().put("userId", userId).put("productId", p.getInt("id"))
					.put("name", p.getString("name")).put("score", p.getInt("score")).put("createTime", StubServer.now());
			for (String key : new String[] { "recipientsName", "recipientsAddress", "recipientsPhone", "productType",
					"productColor", "buyRemark" }) {
				order.put(key, r.get(key));
			}
			server.insert("orders", order);
			return "";
		});
		server.action("user_productList", r -> {
			List<JSONObject> orders = new ArrayList<JSONObject>(server.where("orders", "userId", r.getInt("id", -1)));
			Collections.reverse(orders);
			JSONArray page = StubServer.page(orders, r.getInt("page", 1), 10);
			JSONArray array = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject o = page.getJSONObject(i);
				array.put(new JSONObject().put("name", o.getString("name")).put("score", o.getInt("score"))
						.put("createTime", o.getString("createTime")));
			}
			return array;
		});
		server.action("user_scoreRank", r -> scoreRank(server, r));
	}

	static JSONObject rule(StubServer server, int ruleId) {
		return server.find("scoreRules", "id", ruleId);
	}

	/** How many users have bought the product. */
	private static int buyMemberCount(StubServer server, int productId) throws JSONException {
		List<Object> buyers = new ArrayList<Object>();
		for (JSONObject order : server.where("orders", "productId", productId)) {
			if (!buyers.contains(order.get("userId"))) {
				buyers.add(order.get("userId"));
			}
		}
		return buyers.size();
	}

	/**
	 * The medals the user has earned: a seed rule {table, match, sum, min} is met when the user's rows of the
	 * table (those whose fields equal match) number at least min, or, with sum, when the positive values of that
	 * field add up to at least min.
	 */
	static JSONArray medals(StubServer server, int userId) throws JSONException {
		JSONArray earned = new JSONArray();
		JSONArray rules = server.seed().optJSONArray("medals");
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			JSONObject match = rule.optJSONObject("match");
			double figure = 0;
			for (JSONObject row : server.where(rule.getString("table"), "userId", userId)) {
				boolean matches = true;
				for (int k = 0; match != null && k < match.names().length(); k++) {
					String key = match.names().getString(k);
					matches &= String.valueOf(match.get(key)).equals(String.valueOf(row.opt(key)));
				}
				if (matches) {
					figure += rule.has("sum") ? Math.max(0, row.optDouble(rule.getString("sum"), 0)) : 1;
				}
			}
			if (figure >= rule.getDouble("min")) {
				earned.put(new JSONObject().put("id", rule.getInt("id")).put("name", rule.getString("name"))
						.put("icon", rule.getString("icon")));
			}
		}
		return earned;
	}

	/** The start of today (queryType 0), this week (1), this month (2) or this year (3). */
	static String periodStart(int queryType) {
		Calendar c = Calendar.getInstance();
		if (queryType == 1) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (queryType == 2) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if (queryType == 3) {
			c.set(Calendar.DAY_OF_YEAR, 1);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
	}

	/**
	 * 积分排行：points earned in the period by users of the province/city (when given), highest first; the
	 * asking user's place (userOrder, 0 when unranked); the provinces of all users and the cities of the province.
	 */
	private static JSONObject scoreRank(StubServer server, StubServer.Request r) throws JSONException {
		int userId = r.getInt("id", -1);
		String province = r.get("province");
		String city = r.get("city");
		String start = periodStart(r.getInt("queryType", 0));
		final Map<Integer, Integer> earned = new LinkedHashMap<Integer, Integer>();
		for (JSONObject row : server.table("scores")) {
			int score = row.getInt("score");
			if (score > 0 && row.getString("createTime").compareTo(start) >= 0) {
				JSONObject user = server.user(row.getInt("userId"));
				if ((empty(province) || province.equals(user.optString("province")))
						&& (empty(city) || city.equals(user.optString("city")))) {
					Integer sum = earned.get(row.getInt("userId"));
					earned.put(row.getInt("userId"), (sum == null ? 0 : sum) + score);
				}
			}
		}
		List<Integer> ranked = new ArrayList<Integer>(earned.keySet());
		Collections.sort(ranked, (a, b) -> earned.get(b) - earned.get(a));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int id : ranked) {
			JSONObject user = server.user(id);
			rows.add(new JSONObject().put("userId", id).put("userName", user.optString("nickName"))
					.put("userIcon", user.optString("icon")).put("totalScore", earned.get(id)));
		}
		List<String> provinces = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		for (JSONObject user : server.table("users")) {
			String p = user.optString("province", "");
			String c = user.optString("city", "");
			if (!p.isEmpty() && !provinces.contains(p)) {
				provinces.add(p);
			}
			if (p.equals(province) && !c.isEmpty() && !cities.contains(c)) {
				cities.add(c);
			}
		}
		JSONObject me = userId == -1 ? new JSONObject() : server.user(userId);
		return new JSONObject().put("userOrder", ranked.indexOf(userId) + 1).put("userName", me.optString("nickName"))
				.put("userIcon", me.optString("icon")).put("userScore", earned.containsKey(userId) ? earned.get(userId) : 0)
				.put("provinces", new JSONArray(provinces)).put("cities", new JSONArray(cities))
				.put("rankList", StubServer.page(rows, r.getInt("page", 1), 10));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
