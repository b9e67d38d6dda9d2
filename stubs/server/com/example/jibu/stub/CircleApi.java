/*
 * Part of the stand-in backend (see StubServer): circles, topics and the public share. Approved circles
 * come from the seed; applications, members, topics, replies, dynamics, comments, likes and loves are stored as
 * the app sends them. Members, the hot and recommended order and the distance for "nearby" are computed here.
 * A comment on someone's dynamic leaves that user a "dynamic" message in the table "messages" (in UserApi's shape:
 * objectId is the comment's id). A dynamic row keeps its zanCount, commentCount and loveCount up to date.
 */
package com.example.jibu.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CircleApi {
	private static final int PAGE = 10;
	/** "附近" means within this many kilometres. */
	private static final double NEAR_KM = 50;
	/** The picture of a system dynamic. */
	private static final String SYSTEM_ICON = "dynamic_system.png";
	private StubServer server;

	void register(final StubServer server) {
		this.server = server;

		// ---------- 圈子 ----------
		server.action("circle_myList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject member : server.where("circleMembers", "userId", r.getInt("userId", -1))) {
				JSONObject circle = server.find("circles", "id", member.getInt("circleId"));
				if (circle != null && circle.getInt("status") == 1) {
					rows.add(circle);
				}
			}
			return circlePage(rows, r.getInt("page", 1));
		});
		server.action("circle_hotList", r -> {
			// 热门：人数多的在前
			List<JSONObject> rows = approved();
			Collections.sort(rows, Comparator.comparingInt((JSONObject c) -> -members(c)));
			return circlePage(rows, r.getInt("page", 1));
		});
		server.action("circle_recommendList", r -> {
			// 推荐：话题多的在前
			List<JSONObject> rows = approved();
			Collections.sort(rows, Comparator.comparingInt((JSONObject c) -> -server.where("topics", "circleId", c.optInt("id")).size()));
			return circlePage(rows, r.getInt("page", 1));
		});
		server.action("circle_nearList", r -> {
			final double lon = r.getDouble("longitude", 0), lat = r.getDouble("latitude", 0);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject circle : approved()) {
				if (km(lon, lat, circle) <= NEAR_KM) {
					rows.add(circle);
				}
			}
			Collections.sort(rows, Comparator.comparingDouble((JSONObject c) -> km(lon, lat, c)));
			return circlePage(rows, r.getInt("page", 1));
		});
		server.action("circle_query", r -> {
			String name = r.get("circleName") == null ? "" : r.get("circleName");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject circle : approved()) {
				if (circle.getString("name").contains(name)) {
					rows.add(circle);
				}
			}
			return circlePage(rows, 1);
		});
		server.action("circle_detail", r -> {
			JSONObject circle = server.find("circles", "id", r.getInt("circleId", -1));
			if (circle == null) {
				return new StubServer.Reply(301, "找不到该圈子");
			}
			return new JSONObject().put("id", circle.getInt("id")).put("name", circle.getString("name"))
					.put("icon", circle.getString("icon")).put("description", circle.getString("description"))
					.put("sign", member(circle.getInt("id"), r.getInt("userId", -1)) != null);
		});
		server.action("circle_jion", r -> {
			int circleId = r.getInt("circleId", -1);
			int userId = r.getInt("userId", -1);
			if (server.find("circles", "id", circleId) == null || userId == -1) {
				return new StubServer.Reply(300, "参数错误");
			}
			if (member(circleId, userId) != null) {
				return new StubServer.Reply(301, "已加入");
			}
			server.insert("circleMembers", new JSONObject().put("circleId", circleId).put("userId", userId)
					.put("createTime", StubServer.now()));
			return "";
		});
		server.action("circle_apply", r -> {
			// 申请的圈子待审批（status 0），审批前不出现在列表里
			JSONObject circle = server.insert("circles", new JSONObject().put("name", r.get("circleName"))
					.put("description", r.get("description")).put("icon", r.get("icon")).put("tel", r.get("tel"))
					.put("longitude", r.getDouble("longitude", 0)).put("latitude", r.getDouble("latitude", 0))
					.put("userId", r.getInt("userId", -1)).put("status", 0).put("createTime", StubServer.now()));
			server.insert("circleMembers", new JSONObject().put("circleId", circle.getInt("id"))
					.put("userId", r.getInt("userId", -1)).put("createTime", StubServer.now()));
			return "";
		});

		// ---------- 话题 ----------
		server.action("circle_topicList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>(server.where("topics", "circleId", r.getInt("circleId", -1)));
			Collections.reverse(rows);
			return topicPage(rows, r.getInt("page", 1));
		});
		server.action("circle_hotTopicList", r -> {
			// 热门：浏览数加评论数多的在前
			List<JSONObject> rows = new ArrayList<JSONObject>(server.table("topics"));
			Collections.sort(rows, Comparator.comparingInt((JSONObject t) -> -(t.optInt("clickCount") + replies(t).size())));
			return topicPage(rows, r.getInt("page", 1));
		});
		// 发起话题
		server.action("circle_addTopic", r -> {
			server.insert("topics", new JSONObject().put("circleId", r.getInt("circleId", -1)).put("userId", r.getInt("userId", -1))
					.put("title", r.get("title")).put("content", r.get("content")).put("icon", "")
					.put("clickCount", 0).put("createTime", StubServer.now()));
			return "";
		});
		server.action("circle_topicDetail", r -> {
			JSONObject topic = server.find("topics", "id", r.getInt("topicId", -1));
			if (topic == null) {
				return new StubServer.Reply(300, "找不到该话题");
			}
			// 每看一次，浏览数加一
			topic.put("clickCount", topic.optInt("clickCount") + 1);
			JSONObject user = server.user(topic.getInt("userId"));
			JSONObject circle = server.find("circles", "id", topic.getInt("circleId"));
			return new JSONObject().put("icon", topic.getString("icon")).put("clickCount", topic.getInt("clickCount"))
					.put("userIcon", user.optString("icon")).put("circleRunId", String.valueOf(topic.getInt("circleId")))
					.put("commentCount", replies(topic).size()).put("circleName", circle == null ? "" : circle.getString("name"))
					.put("content", topic.getString("content")).put("createTime", topic.getString("createTime"))
					.put("gender", user.optString("gender")).put("title", topic.getString("title"))
					.put("userId", topic.getInt("userId")).put("userName", user.optString("nickName"));
		});
		server.action("circle_replyList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject reply : server.where("replies", "topicId", r.getInt("topicId", -1))) {
				JSONObject parent = server.find("replies", "id", reply.getInt("parentId"));
				rows.add(comment(reply, parent == null ? 0 : parent.getInt("userId")));
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE);
		});
		server.action("circle_reply", r -> {
			int topicId = r.getInt("topicId", -1);
			if (server.find("topics", "id", topicId) == null) {
				return new StubServer.Reply(300, "找不到该话题");
			}
			server.insert("replies", new JSONObject().put("topicId", topicId).put("userId", r.getInt("userId", -1))
					.put("parentId", r.getInt("parentId", 0)).put("content", r.get("content"))
					.put("createTime", StubServer.now()));
			return "";
		});

		// ---------- 公共晒场 ----------
		server.action("dynamic_list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject dynamic : server.table("dynamics")) {
				rows.add(0, dynamic(dynamic, -1));
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE);
		});
		// 发表动态：icons 是以逗号分隔的图片名
		server.action("dynamic_add", r -> {
			JSONArray icons = new JSONArray();
			for (String icon : (r.get("icons") == null ? "" : r.get("icons")).split(",")) {
				if (!icon.isEmpty()) {
					icons.put(icon);
				}
			}
			server.insert("dynamics", new JSONObject().put("userId", r.getInt("userId", -1)).put("dynamicTypeId", 1)
					.put("dynamicRelateId", 0).put("content", r.get("content")).put("iconList", icons)
					.put("zanCount", 0).put("commentCount", 0).put("loveCount", 0).put("createTime", StubServer.now()));
			return "";
		});
		server.action("dynamic_detail", r -> {
			JSONObject dynamic = server.find("dynamics", "id", r.getInt("dynamicId", -1));
			if (dynamic == null) {
				return new StubServer.Reply(300, "找不到该动态");
			}
			return dynamic(dynamic, r.getInt("userId", -1));
		});
		server.action("dynamic_commentList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject comment : server.where("dynamicComments", "dynamicId", r.getInt("dynamicId", -1))) {
				rows.add(comment(comment, comment.getInt("toUserId")));
			}
			return StubServer.page(rows, r.getInt("page", 1), PAGE);
		});
		server.action("dynamic_zan", r -> toggle("zans", "zanCount", r));
		server.action("dynamic_love", r -> toggle("loves", "loveCount", r));
		server.action("dynamic_addComment", r -> {
			JSONObject dynamic = server.find("dynamics", "id", r.getInt("dynamicId", -1));
			if (dynamic == null) {
				return new StubServer.Reply(300, "找不到该动态");
			}
			int userId = r.getInt("userId", -1);
			JSONObject comment = server.insert("dynamicComments", new JSONObject().put("dynamicId", dynamic.getInt("id"))
					.put("userId", userId).put("toUserId", r.getInt("toUserId", 0)).put("content", r.get("content"))
					.put("createTime", StubServer.now()));
			dynamic.put("commentCount", server.where("dynamicComments", "dynamicId", dynamic.getInt("id")).size());
			// 评论别人的动态，动态的主人收到一条动态消息
			if (dynamic.getInt("userId") != userId) {
				server.insert("messages", new JSONObject().put("userId", dynamic.getInt("userId")).put("fromUserId", userId)
						.put("type", "dynamic").put("content", r.get("content")).put("objectId", comment.getInt("id"))
						.put("isRead", false).put("createTime", StubServer.now()));
			}
			return "";
		});
	}

	private List<JSONObject> approved() {
		return new ArrayList<JSONObject>(server.where("circles", "status", 1));
	}

	private int members(JSONObject circle) {
		return server.where("circleMembers", "circleId", circle.optInt("id")).size();
	}

	private JSONObject member(int circleId, int userId) {
		for (JSONObject member : server.where("circleMembers", "circleId", circleId)) {
			if (member.optInt("userId") == userId) {
				return member;
			}
		}
		return null;
	}

	/** Distance in km from (lon, lat) to the circle's place. */
	private static double km(double lon, double lat, JSONObject circle) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(circle.optDouble("latitude"));
		double dp = p2 - p1, dl = Math.toRadians(circle.optDouble("longitude") - lon);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JSONArray circlePage(List<JSONObject> circles, int page) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject circle : circles) {
			rows.add(new JSONObject().put("id", circle.getInt("id")).put("name", circle.getString("name"))
					.put("icon", circle.getString("icon")).put("news", circle.getString("description"))
					.put("memberCount", members(circle)));
		}
		return StubServer.page(rows, page, PAGE);
	}

	private List<JSONObject> replies(JSONObject topic) {
		return server.where("replies", "topicId", topic.optInt("id"));
	}

	private JSONArray topicPage(List<JSONObject> topics, int page) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject topic : topics) {
			rows.add(new JSONObject().put("id", topic.getInt("id")).put("title", topic.getString("title"))
					.put("content", topic.getString("content")).put("icon", topic.getString("icon"))
					.put("userName", server.user(topic.getInt("userId")).optString("nickName"))
					.put("createTime", topic.getString("createTime")).put("clickCount", topic.optInt("clickCount"))
					.put("commentCount", replies(topic).size()));
		}
		return StubServer.page(rows, page, PAGE);
	}

	/** A reply or a comment as DynamicCommentList reads it. */
	private JSONObject comment(JSONObject row, int toUserId) throws Exception {
		JSONObject user = server.user(row.getInt("userId"));
		return new JSONObject().put("id", row.getInt("id")).put("userId", row.getInt("userId"))
				.put("userName", user.optString("nickName")).put("userIcon", user.optString("icon"))
				.put("content", row.getString("content")).put("createTime", row.getString("createTime"))
				.put("toUserId", toUserId).put("toUserName", toUserId == 0 ? "" : server.user(toUserId).optString("nickName"));
	}

	/**
	 * A dynamic as the feed and the detail read it; zan/love say whether userId gave one. Rows other areas store
	 * (system dynamics, e.g. dynamic_sendBySystem) carry only userId, content and createTime: they read as system
	 * posts (type 2) with the system picture.
	 */
	private JSONObject dynamic(JSONObject row, int userId) throws Exception {
		int id = row.getInt("id");
		JSONObject user = server.user(row.getInt("userId"));
		return new JSONObject().put("id", id).put("userId", row.getInt("userId"))
				.put("userName", user.optString("nickName")).put("icon", user.optString("icon"))
				.put("dynamicTypeId", row.optInt("dynamicTypeId", 2)).put("dynamicRelateId", row.optInt("dynamicRelateId"))
				.put("content", row.getString("content")).put("createTime", row.getString("createTime"))
				.put("iconList", row.has("iconList") ? row.getJSONArray("iconList") : new JSONArray().put(SYSTEM_ICON))
				.put("zanCount", row.optInt("zanCount")).put("commentCount", row.optInt("commentCount"))
				.put("loveCount", row.optInt("loveCount"))
				.put("zan", mark("zans", id, userId) != null).put("love", mark("loves", id, userId) != null);
	}

	private JSONObject mark(String table, int dynamicId, int userId) {
		for (JSONObject row : server.where(table, "dynamicId", dynamicId)) {
			if (row.optInt("userId") == userId) {
				return row;
			}
		}
		return null;
	}

	/** Gives a like/love (200) or takes it back (201). */
	private Object toggle(String table, String count, StubServer.Request r) throws Exception {
		int dynamicId = r.getInt("dynamicId", -1);
		JSONObject dynamic = server.find("dynamics", "id", dynamicId);
		if (dynamic == null) {
			return new StubServer.Reply(300, "找不到该动态");
		}
		JSONObject mark = mark(table, dynamicId, r.getInt("userId", -1));
		if (mark != null) {
			server.table(table).remove(mark);
		} else {
			server.insert(table, new JSONObject().put("dynamicId", dynamicId).put("userId", r.getInt("userId", -1))
					.put("createTime", StubServer.now()));
		}
		dynamic.put(count, server.where(table, "dynamicId", dynamicId).size());
		return mark != null ? new StubServer.Reply(201, "") : "";
	}
}
