/*
 * Part of the stand-in backend (see StubServer): a user's profile and overview, follows, score history and messages.
 * Users keep their profile in "users" (nickName, icon, account, gender, height, weight, birthday).
 * "follows": {userId, noticeUserId, createTime}.
 * "messages": {id, userId (the receiver), fromUserId, type ("system", "dynamic" or "private"), content,
 * objectId (for "dynamic": the comment's id), isRead, createTime}. Other areas insert rows of this shape.
 * The overview reads the ledger "scores", the medals (PointsApi.medals), "walkRecords" and "runRecords" (runType 2
 * run, 3 ride), "dynamics", "dynamicComments", "circles" and "circleMembers" as the areas that store them write them.
 */
package com.example.jibu.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserApi {
	private static final int PAGE = 10;

	void register(final StubServer server) {
		server.action("user_query", r -> {
			JSONObject user = server.user(r.getInt("id", -1));
			return new JSONObject().put("id", user.getInt("id")).put("name", user.getString("nickName"))
					.put("account", user.optString("account")).put("icon", user.getString("icon"))
					.put("gender", user.optString("gender", "M")).put("height", user.optInt("height", 170))
					.put("weight", user.optDouble("weight", 60)).put("birthday", user.opt("birthday") == null ? JSONObject.NULL : user.getString("birthday").substring(0, 10));
		});
		server.action("user_edit", r -> {
			server.user(r.getInt("id", -1)).put("nickName", r.get("name")).put("icon", r.get("icon")).put("gender", r.get("gender"))
					.put("height", r.getInt("height", 0)).put("weight", r.getDouble("weight", 0)).put("birthday", r.get("birthday"));
			return "";
		});
		server.action("user_overView", r -> overView(server, r.getInt("id", -1), r.getInt("userId", -1)));
		server.action("notice_add", r -> {
			if (follow(server, r.getInt("userId", -1), r.getInt("noticeUserId", -1)) != null) {
				return new StubServer.Reply(301, "已关注");
			}
			server.insert("follows", new JSONObject().put("userId", r.getInt("userId", -1))
					.put("noticeUserId", r.getInt("noticeUserId", -1)).put("createTime", StubServer.now()));
			return "";
		});
		server.action("notice_cancel", r -> {
			server.table("follows").remove(follow(server, r.getInt("userId", -1), r.getInt("noticeUserId", -1)));
			return "";
		});

		server.action("user_countScore", r -> {
			Map<Integer, Integer> sums = new LinkedHashMap<Integer, Integer>();
			for (JSONObject row : earned(server, r.getInt("id", -1))) {
				Integer sum = sums.get(row.getInt("shareRuleId"));
				sums.put(row.getInt("shareRuleId"), (sum == null ? 0 : sum) + row.getInt("score"));
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Integer> sum : sums.entrySet()) {
				JSONObject rule = server.find("scoreRules", "id", sum.getKey());
				list.put(new JSONObject().put("shareRuleId", sum.getKey()).put("ruleName", rule == null ? "" : rule.getString("name"))
						.put("score", sum.getValue()));
			}
			return list;
		});
		server.action("user_scoreDetail", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : newestFirst(earned(server, r.getInt("id", -1)))) {
				if (row.getInt("shareRuleId") == r.getInt("shareRuleId", -1)) {
					rows.add(row);
				}
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE);
		});

		server.action("privateMessage_send", r -> message(server, r.getInt("toUserId", -1), r.getInt("fromUserId", -1), "private", r.get("message"), 0));
		server.action("message_system", r -> read(server, messages(server, r.getInt("userId", -1), "system", -1), r.getInt("page", 1)));
		server.action("message_dynamic", r -> read(server,
				messages(server, r.getInt("userId", -1), "dynamic", r.getInt("fromUserId", -1)), r.getInt("page", 1)));
		server.action("privateMessage_queryAll", r -> read(server,
				messages(server, r.getInt("toUserId", -1), "private", r.getInt("fromUserId", -1)), r.getInt("page", 1)));
		server.action("privateMessage_query", r -> {
			JSONObject message = server.find("messages", "id", r.getInt("messageId", -1));
			JSONObject row = answer(server, message);
			message.put("isRead", true);
			return row;
		});
		server.action("message_inbox", r -> {
			int userId = r.getInt("userId", -1);
			JSONArray rows = new JSONArray();
			rows.put(inboxRow(server, "system", messages(server, userId, "system", -1)));
			rows.put(inboxRow(server, "dynamic", messages(server, userId, "dynamic", -1)));
			Map<Integer, List<JSONObject>> letters = new LinkedHashMap<Integer, List<JSONObject>>();
			for (JSONObject message : messages(server, userId, "private", -1)) {
				if (!letters.containsKey(message.getInt("fromUserId"))) {
					letters.put(message.getInt("fromUserId"), new ArrayList<JSONObject>());
				}
				letters.get(message.getInt("fromUserId")).add(message);
			}
			for (List<JSONObject> letter : letters.values()) {
				rows.put(inboxRow(server, "private", letter));
			}
			return rows;
		});
		server.action("dynamic_detailByCommentId", r -> {
			JSONObject comment = server.find("dynamicComments", "id", r.getInt("commentId", -1));
			JSONObject user = server.user(comment.getInt("userId"));
			return new JSONObject().put("userId", user.getInt("id")).put("userName", user.getString("nickName"))
					.put("userIcon", user.getString("icon")).put("content", comment.getString("content"))
					.put("createTime", comment.getString("createTime")).put("userDynamicId", comment.getInt("dynamicId"));
		});
		server.action("dynamic_myList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject dynamic : newestFirst(server.where("dynamics", "userId", r.getInt("userId", -1)))) {
				JSONObject user = server.user(dynamic.getInt("userId"));
				rows.add(new JSONObject(dynamic.toString()).put("userName", user.getString("nickName")).put("icon", user.getString("icon")));
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE);
		});
	}

	/** Stores a message for a user (the shape other areas use too). */
	static JSONObject message(StubServer server, int userId, int fromUserId, String type, String content, int objectId)
			throws JSONException {
		return server.insert("messages", new JSONObject().put("userId", userId).put("fromUserId", fromUserId).put("type", type)
				.put("content", content).put("objectId", objectId).put("isRead", false).put("createTime", StubServer.now()));
	}

	/** A user's messages of one type, newest first, from one sender when fromUserId is not -1. */
	private static List<JSONObject> messages(StubServer server, int userId, String type, int fromUserId) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject message : newestFirst(server.where("messages", "userId", userId))) {
			if (message.getString("type").equals(type) && (fromUserId == -1 || message.getInt("fromUserId") == fromUserId)) {
				found.add(message);
			}
		}
		return found;
	}

	/** One page of messages as the lists read them; the page is then marked read. */
	private static JSONArray read(StubServer server, List<JSONObject> messages, int page) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray shown = StubServer.page(messages, page, PAGE);
		for (int i = 0; i < shown.length(); i++) {
			rows.put(answer(server, shown.getJSONObject(i)));
			shown.getJSONObject(i).put("isRead", true);
		}
		return rows;
	}

	/** A message row with the keys the app reads (a comment's messageId is the comment's id). */
	private static JSONObject answer(StubServer server, JSONObject message) throws JSONException {
		// system messages come from no user (fromUserId 0)
		JSONObject from = message.getInt("fromUserId") == 0 ? new JSONObject().put("id", 0).put("nickName", "积步").put("icon", "")
				: server.user(message.getInt("fromUserId"));
		return new JSONObject()
				.put("messageId", message.getString("type").equals("dynamic") ? message.getInt("objectId") : message.getInt("id"))
				.put("fromUserId", from.getInt("id")).put("fromUserName", from.getString("nickName"))
				.put("fromUserIcon", from.getString("icon")).put("message", message.getString("content"))
				.put("content", message.getString("content")).put("createTime", message.getString("createTime"))
				.put("isRead", message.getBoolean("isRead"));
	}

	/** A row of the message centre: the latest message of a group and how many are unread. */
	private static JSONObject inboxRow(StubServer server, String type, List<JSONObject> messages) throws JSONException {
		JSONObject row = messages.isEmpty() ? new JSONObject().put("content", "").put("createTime", "")
				: answer(server, messages.get(0));
		int noReadCount = 0;
		for (JSONObject message : messages) {
			noReadCount += message.getBoolean("isRead") ? 0 : 1;
		}
		return row.put("type", type).put("noReadCount", noReadCount);
	}

	private static JSONObject follow(StubServer server, int userId, int noticeUserId) throws JSONException {
		for (JSONObject row : server.where("follows", "userId", userId)) {
			if (row.getInt("noticeUserId") == noticeUserId) {
				return row;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.reverse(sorted);
		return sorted;
	}

	/** The rows of a user's ledger that earned points (a purchase's negative row left out). */
	private static List<JSONObject> earned(StubServer server, int userId) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : server.where("scores", "userId", userId)) {
			if (row.getInt("score") > 0) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** 用户总览: profile, points, dynamics, medals, walk/run/ride figures, circles and whether the viewer follows. */
	private static JSONObject overView(StubServer server, int id, int viewerId) throws JSONException {
		JSONObject user = server.user(id);
		int earned = 0;
		for (JSONObject row : earned(server, id)) {
			earned += row.getInt("score");
		}
		String weekAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
		Map<String, Integer> bestDay = new LinkedHashMap<String, Integer>();
		int totalWalkStep = 0;
		for (JSONObject walk : server.where("walkRecords", "userId", id)) {
			totalWalkStep += walk.getInt("totalStep");
			String day = walk.getString("startTime").substring(0, 10);
			bestDay.put(day, (bestDay.containsKey(day) ? bestDay.get(day) : 0) + walk.getInt("totalStep"));
		}
		double[] run = km(server, 2, id, weekAgo);
		double[] ride = km(server, 3, id, weekAgo);
		JSONArray circles = new JSONArray();
		for (JSONObject member : server.where("circleMembers", "userId", id)) {
			JSONObject circle = server.find("circles", "id", member.getInt("circleId"));
			circles.put(new JSONObject().put("name", circle.getString("name")).put("icon", circle.getString("icon")));
		}
		return new JSONObject().put("id", id).put("name", user.getString("nickName")).put("account", user.optString("account"))
				.put("icon", user.getString("icon")).put("totalScore", earned).put("score", server.totalScore(id))
				.put("dynamicCount", server.where("dynamics", "userId", id).size()).put("medalList", PointsApi.medals(server, id))
				.put("totalWalkStep", totalWalkStep).put("bestStepDay", bestDay.isEmpty() ? 0 : (int) Collections.max(bestDay.values()))
				.put("totalRunKm", (int) run[0]).put("nearWeekRunKm", (int) run[1])
				.put("totalRidingKm", (int) ride[0]).put("nearWeekRidingKm", (int) ride[1])
				.put("attentionSign", follow(server, viewerId, id) != null).put("myCircleList", circles);
	}

	/** The km of a user's run (runType 2) or ride (3) records: in all, and since the given time. */
	private static double[] km(StubServer server, int runType, int userId, String since) throws JSONException {
		double[] km = new double[2];
		for (JSONObject record : server.where("runRecords", "userId", userId)) {
			if (record.getInt("runType") == runType) {
				km[0] += record.getDouble("totalKm");
				km[1] += record.getString("startTime").compareTo(since) >= 0 ? record.getDouble("totalKm") : 0;
			}
		}
		return km;
	}
}
