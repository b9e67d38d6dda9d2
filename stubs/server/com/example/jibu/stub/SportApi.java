/*
 * Part of the stand-in backend (see StubServer): steps and sport. Walk records ("walkRecords", one row a
 * user a day), run and ride records ("runRecords", runType 2 run / 3 ride), daily sign-ins ("signs"), the leaderboards
 * computed from the records, the season background, the weather stand-in at /telematics/v3/weather, and the
 * system dynamic posted when a run or ride starts ("dynamics", dynamicTypeId 2 run / 8 ride).
 */
package com.example.jibu.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SportApi {
	private static final int PAGE_SIZE = 10;

	void register(final StubServer server) {
		server.action("seasonIcon_getSeasonIcon", r -> {
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			int type = month >= 2 && month <= 4 ? 1 : month >= 5 && month <= 7 ? 2 : month >= 8 && month <= 10 ? 3 : 4;
			JSONObject icon = server.find("seasonIcons", "type", type);
			return new JSONObject().put("icon", icon.getString("icon")).put("type", type);
		});
		server.action("/telematics/v3/weather", r -> {
			JSONObject city = server.find("weather", "city", r.get("location"));
			if (city == null) {
				return new JSONObject().put("error", -3).put("status", "No result available");
			}
			JSONObject today = new JSONObject().put("weather", city.getString("weather"))
					.put("temperature", city.getString("temperature"))
					.put("dayPictureUrl", server.url() + "/hirun/upload/images/" + city.getString("dayPicture"))
					.put("nightPictureUrl", server.url() + "/hirun/upload/images/" + city.getString("nightPicture"));
			JSONObject result = new JSONObject().put("currentCity", city.getString("city")).put("pm25", city.getString("pm25"))
					.put("weather_data", new JSONArray().put(today));
			return new JSONObject().put("error", 0).put("status", "success").put("results", new JSONArray().put(result));
		});

		// 签到：每天一次，积分记入账本（规则2）
		server.action("user_checkSign", r -> server.where("signs", "userId", r.getInt("id", -1)).stream()
				.anyMatch(s -> s.optString("signDate").equals(today())));
		server.action("user_sign", r -> {
			int userId = r.getInt("id", -1);
			for (JSONObject sign : server.where("signs", "userId", userId)) {
				if (sign.getString("signDate").equals(today())) {
					return new StubServer.Reply(301, "");
				}
			}
			server.insert("signs", new JSONObject().put("userId", userId).put("signDate", today()).put("createTime", StubServer.now()));
			int score = server.find("scoreRules", "id", 2).getInt("score");
			server.score(userId, 2, score);
			return new JSONObject().put("ruleScore", score);
		});

		// 步行记录：每人每天一行，保存即覆盖
		server.action("user_saveWalkRecord", r -> saveWalk(server, r, today()));
		server.action("user_saveWalkRecordOfDate", r -> saveWalk(server, r, r.get("saveDate")));
		server.action("user_saveRunRecord", r -> saveRun(server, r, 2));
		server.action("user_saveRidingRecord", r -> saveRun(server, r, 3));
		server.action("dynamic_sendBySystem", r -> {
			// 系统动态：由服务器写成一句话，配系统图片
			int userId = r.getInt("userId", -1);
			String content = server.user(userId).getString("nickName") + "在" + r.get("content") + "开始了"
					+ (r.getInt("type", 0) == 8 ? "骑行" : "跑步") + "，快来一起运动吧！";
			server.insert("dynamics", new JSONObject().put("userId", userId).put("content", content)
					.put("iconList", new org.json.JSONArray().put("dynamic_system.png"))
					.put("dynamicTypeId", r.getInt("type", 0)).put("createTime", StubServer.now())
					.put("zanCount", 0).put("commentCount", 0).put("loveCount", 0));
			return "";
		});

		// 步行：今天的记录（没有则为""）；跑步、骑行：累计
		server.action("user_infoByRunType", r -> {
			int userId = r.getInt("id", -1);
			int runType = r.getInt("runType", 0);
			if (runType == 1) {
				JSONObject walk = walkOf(server, userId, today());
				return walk == null ? "" : new JSONObject().put("userId", userId).put("totalStep", walk.getInt("totalStep"))
						.put("totalKm", walk.getDouble("totalKm")).put("totalKaluri", walk.getDouble("totalKaluri"));
			}
			if (runType != 2 && runType != 3) {
				return new StubServer.Reply(301, "");
			}
			double km = 0, kaluri = 0;
			int time = 0;
			for (JSONObject run : runsOf(server, userId, runType)) {
				km += run.getDouble("totalKm");
				kaluri += run.getDouble("totalKaluri");
				time += run.getInt("totalTime");
			}
			return new JSONObject().put("userId", userId).put("totalKm", km).put("totalTime", time).put("totalKaluri", kaluri);
		});

		// 我的记录：某天（dateType 0）或某月（dateType 1），新的在前
		server.action("user_runRecord", r -> {
			int runType = r.getInt("runType", 0);
			if (runType < 1 || runType > 3) {
				return new StubServer.Reply(301, "");
			}
			int[] date = parseDate(r.get("queryDate"));
			boolean byDay = r.getInt("dateType", 0) == 0;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : runType == 1 ? server.where("walkRecords", "userId", r.getInt("id", -1)) : runsOf(server, r.getInt("id", -1), runType)) {
				int[] day = parseDate(row.getString("startTime"));
				if (day[0] == date[0] && day[1] == date[1] && (!byDay || day[2] == date[2])) {
					rows.add(row);
				}
			}
			rows.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
			return StubServer.page(rows, r.getInt("page", 1), PAGE_SIZE);
		});

		// 排行榜：按记录在今天/本周/本月/今年的合计排名
		server.action("user_runOrder", r -> {
			int runType = r.getInt("runType", 0);
			if (runType < 1 || runType > 3) {
				return new StubServer.Reply(301, "");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, Double> entry : ranking(server, runType, r.getInt("queryType", 0))) {
				JSONObject user = server.user(entry.getKey());
				JSONObject row = new JSONObject().put("userId", entry.getKey()).put("userName", user.optString("nickName"))
						.put("userIcon", user.optString("icon"));
				rows.add(runType == 1 ? row.put("totalStep", entry.getValue().intValue())
						: row.put("totalKm", Math.round(entry.getValue() * 100) / 100.0));
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE_SIZE);
		});
		server.action("user_personalRunOrder", r -> {
			int userId = r.getInt("userId", -1);
			int runType = r.getInt("runType", 0);
			if (runType < 1 || runType > 3) {
				return new StubServer.Reply(301, "");
			}
			List<Map.Entry<Integer, Double>> ranking = ranking(server, runType, r.getInt("queryType", 0));
			int order = 0;
			for (int i = 0; i < ranking.size(); i++) {
				if (ranking.get(i).getKey() == userId) {
					order = i + 1;
				}
			}
			JSONObject user = server.user(userId);
			return new JSONObject().put("username", user.optString("nickName")).put("userIcon", user.optString("icon")).put("userOrder", order);
		});
	}

	private static Object saveWalk(StubServer server, StubServer.Request r, String date) throws JSONException {
		int userId = r.getInt("id", -1);
		JSONObject walk = walkOf(server, userId, date);
		if (walk == null) {
			walk = server.insert("walkRecords", new JSONObject().put("userId", userId).put("startTime", date));
		}
		walk.put("totalStep", r.getInt("step", 0)).put("totalKm", r.getDouble("totalKm", 0))
				.put("totalTime", r.getInt("totalTime", 0)).put("totalKaluri", r.getDouble("kaluri", 0));
		return "";
	}

	private static Object saveRun(StubServer server, StubServer.Request r, int runType) throws JSONException {
		String start = r.get("startTime");
		server.insert("runRecords", new JSONObject().put("userId", r.getInt("id", -1)).put("runType", runType)
				.put("startTime", start == null ? StubServer.now() : start).put("totalKm", r.getDouble("totalKm", 0))
				.put("totalTime", r.getInt("totalTime", 0)).put("totalKaluri", r.getDouble("kaluri", 0)));
		return "";
	}

	private static JSONObject walkOf(StubServer server, int userId, String date) {
		for (JSONObject walk : server.where("walkRecords", "userId", userId)) {
			if (walk.optString("startTime").equals(date)) {
				return walk;
			}
		}
		return null;
	}

	private static List<JSONObject> runsOf(StubServer server, int userId, int runType) {
		List<JSONObject> runs = new ArrayList<JSONObject>();
		for (JSONObject run : server.where("runRecords", "userId", userId)) {
			if (run.optInt("runType") == runType) {
				runs.add(run);
			}
		}
		return runs;
	}

	/** Totals per user of the records in the period (0 today, 1 this week, 2 this month, 3 this year), best first. */
	private static List<Map.Entry<Integer, Double>> ranking(StubServer server, int runType, int queryType) throws JSONException {
		Map<Integer, Double> totals = new HashMap<Integer, Double>();
		for (JSONObject row : server.table(runType == 1 ? "walkRecords" : "runRecords")) {
			if ((runType == 1 || row.getInt("runType") == runType) && inPeriod(row.getString("startTime"), queryType)) {
				double value = runType == 1 ? row.getInt("totalStep") : row.getDouble("totalKm");
				totals.merge(row.getInt("userId"), value, Double::sum);
			}
		}
		List<Map.Entry<Integer, Double>> ranking = new ArrayList<Map.Entry<Integer, Double>>();
		for (Map.Entry<Integer, Double> entry : totals.entrySet()) {
			if (entry.getValue() > 0) {
				ranking.add(entry);
			}
		}
		Collections.sort(ranking, (a, b) -> Double.compare(b.getValue(), a.getValue()));
		return ranking;
	}

	private static boolean inPeriod(String time, int queryType) {
		int[] d = parseDate(time);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(d[0], d[1] - 1, d[2]);
		Calendar now = Calendar.getInstance();
		switch (queryType) {
		case 0:
			return today().equals(String.format("%04d-%02d-%02d", d[0], d[1], d[2]));
		case 1:
			Calendar monday = Calendar.getInstance();
			monday.set(Calendar.HOUR_OF_DAY, 0);
			monday.set(Calendar.MINUTE, 0);
			monday.set(Calendar.SECOND, 0);
			monday.set(Calendar.MILLISECOND, 0);
			monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			return !day.before(monday) && !day.after(now);
		case 2:
			return d[0] == now.get(Calendar.YEAR) && d[1] == now.get(Calendar.MONTH) + 1;
		default:
			return d[0] == now.get(Calendar.YEAR);
		}
	}

	/** year, month, day of "yyyy-M-d" (the time after a space, if any, is ignored). */
	private static int[] parseDate(String date) {
		String[] parts = date.split(" ")[0].split("-");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
	}

	private static String today() {
		return StubServer.now().substring(0, 10);
	}
}
