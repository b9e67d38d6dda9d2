/*
 * Part of the stand-in backend (see StubServer): activities and challenges. Activities, challenges and
 * ads come from the seed; sign-ups, participations and comments are stored as the app sends them. Sharing
 * (user_share, rules 10 and 11) is PointsApi's.
 */
package com.example.jibu.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ActivityApi {
	private static final int PAGE = 10;
	private StubServer server;

	void register(final StubServer server) {
		this.server = server;
		server.action("advertisement_list", r -> {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : server.where("advertisements", "locationId", r.getInt("locationId", 0))) {
				ads.put(ad);
			}
			return ads;
		});
		server.action("activity_recommend", r -> {
			JSONObject activity = server.find("activities", "recommend", true);
			if (activity == null) {
				return new StubServer.Reply(301, "目前没有推荐活动");
			}
			return new JSONObject().put("id", activity.getInt("id")).put("name", activity.getString("name"))
					.put("logoUrl", activity.getString("logoUrl")).put("type", activity.getInt("type"))
					.put("description", activity.getString("description"));
		});
		server.action("activity_list", r -> {
			String city = r.get("city");
			List<JSONObject> rows = city == null ? server.table("activities") : server.where("activities", "city", city);
			return activityPage(rows, r.getInt("page", 1));
		});
		server.action("activity_allList", r -> activityPage(server.table("activities"), r.getInt("page", 1)));
		server.action("activity_myList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sign : server.where("activitySigns", "userId", r.getInt("userId", -1))) {
				rows.add(server.find("activities", "id", sign.getInt("activityId")));
			}
			return activityPage(rows, r.getInt("page", 1));
		});
		server.page("activity_getDescription", r -> {
			JSONObject activity = server.find("activities", "id", r.getInt("id", -1));
			return activity == null ? null : description(activity.getString("name"), activity,
					"，" + activity.getString("address"));
		});
		server.page("challenge_getDescription", r -> {
			JSONObject challenge = server.find("challenges", "id", r.getInt("id", -1));
			return challenge == null ? null : description("挑战说明", challenge, "");
		});
		server.action("activity_detail", r -> {
			JSONObject activity = server.find("activities", "id", r.getInt("id", -1));
			if (activity == null) {
				return new StubServer.Reply(301, "找不到该活动");
			}
			// 每看一次详情，围观次数加一
			activity.put("clickCount", activity.getInt("clickCount") + 1);
			JSONObject sign = sign("activitySigns", "activityId", activity.getInt("id"), r.getInt("userId", -1));
			return new JSONObject().put("icons", activity.getString("icons")).put("name", activity.getString("name"))
					.put("startTime", activity.getString("startTime")).put("endTime", activity.getString("endTime"))
					.put("signEndTime", activity.getString("signEndTime"))
					.put("memberCount", server.where("activitySigns", "activityId", activity.getInt("id")).size())
					.put("type", activity.getInt("type")).put("status", status(activity))
					.put("price", activity.getDouble("price")).put("address", activity.getString("address"))
					.put("isSign", sign != null).put("isJoin", sign == null ? 0 : sign.getInt("isJoin"));
		});
		server.action("activity_sign", r -> {
			int id = r.getInt("id", -1);
			int userId = r.getInt("userId", -1);
			if (server.find("activities", "id", id) == null) {
				return new StubServer.Reply(300, "找不到该活动");
			}
			if (sign("activitySigns", "activityId", id, userId) == null) {
				server.insert("activitySigns", new JSONObject().put("activityId", id).put("userId", userId)
						.put("isJoin", 0).put("createTime", StubServer.now()));
			}
			return "";
		});
		server.action("activity_join", r -> {
			JSONObject sign = sign("activitySigns", "activityId", r.getInt("id", -1), r.getInt("userId", -1));
			if (sign == null) {
				return new StubServer.Reply(300, "还没有报名");
			}
			sign.put("isJoin", 1).put("joinTime", StubServer.now());
			return "";
		});
		server.action("activity_addComment", r -> {
			server.insert("activityComments", new JSONObject().put("activityId", r.getInt("id", -1))
					.put("userId", r.getInt("userId", -1)).put("content", r.get("comment")).put("createTime", StubServer.now()));
			return "";
		});
		server.action("activity_queryAllComment", r -> {
			// 最新的评论在前
			List<JSONObject> rows = new ArrayList<JSONObject>(server.where("activityComments", "activityId", r.getInt("id", -1)));
			Collections.reverse(rows);
			JSONArray comments = new JSONArray();
			JSONArray page = StubServer.page(rows, r.getInt("page", 1), PAGE);
			for (int i = 0; i < page.length(); i++) {
				JSONObject comment = page.getJSONObject(i);
				JSONObject user = server.user(comment.getInt("userId"));
				comments.put(new JSONObject().put("userName", user.getString("nickName")).put("userIcon", user.getString("icon"))
						.put("gender", user.optString("gender", "M")).put("totalScore", server.totalScore(user.getInt("id")))
						.put("createTime", comment.getString("createTime")).put("content", comment.getString("content")));
			}
			return comments;
		});
		server.action("activity_memberList", r -> members("activitySigns", "activityId", r));
		server.action("challenge_memberList", r -> members("challengeSigns", "challengeId", r));
		server.action("challenge_list", r -> {
			JSONArray challenges = new JSONArray();
			JSONArray page = StubServer.page(server.table("challenges"), r.getInt("page", 1), PAGE);
			for (int i = 0; i < page.length(); i++) {
				JSONObject challenge = page.getJSONObject(i);
				challenges.put(new JSONObject().put("id", challenge.getInt("id")).put("startTime", challenge.getString("startTime"))
						.put("endTime", challenge.getString("endTime")).put("status", status(challenge))
						.put("memberCount", server.where("challengeSigns", "challengeId", challenge.getInt("id")).size())
						.put("logoUrl", challenge.getString("logoUrl")));
			}
			return challenges;
		});
		server.action("challenge_detail", r -> {
			JSONObject challenge = server.find("challenges", "id", r.getInt("id", -1));
			if (challenge == null) {
				return new StubServer.Reply(300, "找不到该挑战");
			}
			int id = challenge.getInt("id");
			return new JSONObject().put("icons", challenge.getString("icons")).put("startTime", challenge.getString("startTime"))
					.put("endTime", challenge.getString("endTime")).put("status", status(challenge))
					.put("memberCount", server.where("challengeSigns", "challengeId", id).size())
					.put("isSign", sign("challengeSigns", "challengeId", id, r.getInt("userId", -1)) != null);
		});
		server.action("challenge_sign", r -> {
			int id = r.getInt("id", -1);
			int userId = r.getInt("userId", -1);
			if (server.find("challenges", "id", id) == null) {
				return new StubServer.Reply(300, "找不到该挑战");
			}
			if (sign("challengeSigns", "challengeId", id, userId) == null) {
				server.insert("challengeSigns", new JSONObject().put("challengeId", id).put("userId", userId)
						.put("createTime", StubServer.now()));
			}
			return "";
		});
	}

	/** The description page of an activity or a challenge, from its own row. */
	private static String description(String title, JSONObject row, String place) throws Exception {
		return "<html><body><h3>" + title + "</h3><p>" + row.getString("startTime") + " 至 " + row.getString("endTime")
				+ place + "</p><p>" + row.getString("description") + "</p></body></html>";
	}

	/** 0 未开始, 1 进行中, 2 已结束: from the row's start and end times */
	private static int status(JSONObject row) throws Exception {
		String now = StubServer.now();
		return now.compareTo(row.getString("startTime")) < 0 ? 0 : now.compareTo(row.getString("endTime")) > 0 ? 2 : 1;
	}

	/** The user's sign-up row for an activity or challenge, or null */
	private JSONObject sign(String table, String field, int id, int userId) throws Exception {
		for (JSONObject sign : server.where(table, field, id)) {
			if (sign.getInt("userId") == userId) {
				return sign;
			}
		}
		return null;
	}

	/** A page of the users signed up for an activity or challenge, with the keys of the User entity */
	private JSONArray members(String table, String field, StubServer.Request r) throws Exception {
		JSONArray members = new JSONArray();
		JSONArray page = StubServer.page(server.where(table, field, r.getInt("id", -1)), r.getInt("page", 1), PAGE);
		for (int i = 0; i < page.length(); i++) {
			JSONObject user = server.user(page.getJSONObject(i).getInt("userId"));
			members.put(new JSONObject().put("userId", user.getInt("id")).put("userName", user.getString("nickName")));
		}
		return members;
	}

	/** A page of activities with the keys of the ActivityList entity */
	private JSONArray activityPage(List<JSONObject> rows, int page) throws Exception {
		JSONArray activities = new JSONArray();
		JSONArray found = StubServer.page(rows, page, PAGE);
		for (int i = 0; i < found.length(); i++) {
			JSONObject activity = found.getJSONObject(i);
			activities.put(new JSONObject().put("id", activity.getInt("id")).put("name", activity.getString("name"))
					.put("startTime", activity.getString("startTime")).put("endTime", activity.getString("endTime"))
					.put("memberCount", server.where("activitySigns", "activityId", activity.getInt("id")).size())
					.put("address", activity.getString("address")).put("clickCount", activity.getInt("clickCount"))
					.put("movementType", activity.getInt("movementType")).put("status", status(activity))
					.put("logoUrl", activity.getString("logoUrl")));
		}
		return activities;
	}
}
