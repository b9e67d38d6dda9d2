/*
 * Part of the stand-in backend (see StubServer): habits. The goal catalogue (seed "goalCategories", "goals"),
 * each user's goals and plans ("userGoals") and their dated check-ins ("goalSigns"). Step goals
 * (healthGoalTypeId 2) read the day's steps from "walkRecords" (userId, startTime, totalStep).
 */
package com.example.jibu.stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HabitApi {
	private StubServer server;

	void register(final StubServer server) {
		this.server = server;
		// 我的目标：每个分类，及用户在该分类下已加入的目标
		server.action("usergoal_list", r -> {
			int userId = r.getInt("userId", -1);
			String date = day(r.get("signTime"));
			JSONArray result = new JSONArray();
			for (JSONObject category : server.table("goalCategories")) {
				JSONArray child = new JSONArray();
				for (JSONObject mine : server.where("userGoals", "userId", userId)) {
					JSONObject goal = goal(mine.getInt("goalId"));
					if (goal.getInt("parentId") == category.getInt("goalId")) {
						child.put(new JSONObject().put("goalId", goal.getInt("goalId")).put("goalName", goal.getString("goalName"))
								.put("parentId", goal.getInt("parentId")).put("healthGoalTypeId", goal.getInt("healthGoalTypeId"))
								.put("planCount", mine.getInt("planCount")).put("weekTotalCount", weekCount(userId, goal.getInt("goalId"), date))
								.put("sign", signs(userId, goal.getInt("goalId"), date).size() > 0));
					}
				}
				result.put(new JSONObject().put("goalId", category.getInt("goalId")).put("goalName", category.getString("goalName"))
						.put("child", child));
			}
			return result;
		});
		server.action("goal_list", r -> {
			JSONArray result = new JSONArray();
			for (JSONObject goal : server.where("goals", "parentId", r.getInt("goalTypeId", -1))) {
				result.put(new JSONObject(goal.toString()).put("memberCount", members(goal.getInt("goalId")).size()));
			}
			return result;
		});
		server.action("goal_detail", r -> {
			JSONObject goal = goal(r.getInt("goalId", -1));
			JSONArray todayAdd = new JSONArray();
			for (JSONObject member : members(goal.getInt("goalId"))) {
				if (day(member.getString("createTime")).equals(LocalDate.now().toString())) {
					int userId = member.getInt("userId");
					todayAdd.put(new JSONObject().put("userId", userId).put("userIcon", server.user(userId).getString("icon")));
				}
			}
			return new JSONObject(goal.toString()).put("memberCount", members(goal.getInt("goalId")).size()).put("todayAdd", todayAdd);
		});
		server.action("usergoal_add", r -> {
			int userId = r.getInt("userId", -1);
			int goalId = r.getInt("goalId", -1);
			if (userId == -1 || goalId == -1 || r.get("planCount") == null) {
				return new StubServer.Reply(301, "");
			}
			if (mine(userId, goalId) != null) {
				return new StubServer.Reply(201, "");
			}
			server.insert("userGoals", new JSONObject().put("userId", userId).put("goalId", goalId)
					.put("planCount", r.getInt("planCount", 0)).put("createTime", StubServer.now()));
			return "";
		});
		server.action("usergoal_delete", r -> {
			server.table("userGoals").remove(mine(r.getInt("userId", -1), r.getInt("goalId", -1)));
			return "";
		});
		server.action("usergoal_sign", r -> {
			int userId = r.getInt("userId", -1);
			int goalId = r.getInt("goalId", -1);
			String date = day(r.get("signTime"));
			JSONObject goal = goal(goalId);
			if (goal.getInt("healthGoalTypeId") == 2 && steps(userId, date) < goal.getInt("walkStep")) {
				return new StubServer.Reply(201, "");
			}
			if (signs(userId, goalId, date).isEmpty()) {
				server.insert("goalSigns", new JSONObject().put("userId", userId).put("goalId", goalId).put("signDate", date)
						.put("signTime", date + StubServer.now().substring(10)));
			}
			return "";
		});
		server.action("usergoal_cancelSign", r -> {
			server.table("goalSigns").removeAll(signs(r.getInt("userId", -1), r.getInt("goalId", -1), day(r.get("signTime"))));
			return "";
		});
		// 已加入目标在某天的详情
		server.action("goal_detailSelected", r -> {
			int userId = r.getInt("userId", -1);
			int goalId = r.getInt("goalId", -1);
			String date = day(r.get("queryDate"));
			JSONObject goal = goal(goalId);
			JSONObject mine = mine(userId, goalId);
			List<String> months = new ArrayList<String>();
			int totalCount = 0;
			for (JSONObject sign : server.where("goalSigns", "goalId", goalId)) {
				if (sign.getInt("userId") == userId) {
					totalCount++;
					String month = sign.getString("signDate").substring(0, 7);
					if (month.startsWith(date.substring(0, 4)) && !months.contains(month)) {
						months.add(month);
					}
				}
			}
			return new JSONObject().put("goalName", goal.getString("goalName"))
					.put("isFinish", signs(userId, goalId, date).isEmpty() ? 0 : 1)
					.put("healthGoalTypeId", goal.getInt("healthGoalTypeId")).put("walkStep", goal.getInt("walkStep"))
					.put("todayWalkStep", steps(userId, date)).put("yearCount", months.size()).put("totalCount", totalCount)
					.put("planCount", mine == null ? 0 : mine.getInt("planCount"))
					.put("weekTotalCount", weekCount(userId, goalId, date)).put("userCount", members(goalId).size());
		});
		// 某目标某天的打卡记录，每页10条
		server.action("goal_todayList", r -> {
			int goalId = r.getInt("goalId", -1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sign : server.where("goalSigns", "signDate", day(r.get("signTime")))) {
				if (sign.getInt("goalId") == goalId) {
					int userId = sign.getInt("userId");
					int signCount = 0;
					for (JSONObject other : server.where("goalSigns", "userId", userId)) {
						signCount += other.getInt("goalId") == goalId ? 1 : 0;
					}
					rows.add(new JSONObject().put("nickName", server.user(userId).getString("nickName"))
							.put("signTime", sign.getString("signTime")).put("signCount", signCount));
				}
			}
			return StubServer.page(rows, r.getInt("page", 1), 10);
		});
	}

	private static String day(String time) {
		return time.substring(0, 10);
	}

	private JSONObject goal(int goalId) {
		return server.find("goals", "goalId", goalId);
	}

	private List<JSONObject> members(int goalId) {
		return server.where("userGoals", "goalId", goalId);
	}

	private JSONObject mine(int userId, int goalId) throws Exception {
		for (JSONObject row : members(goalId)) {
			if (row.getInt("userId") == userId) {
				return row;
			}
		}
		return null;
	}

	private List<JSONObject> signs(int userId, int goalId, String date) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject sign : server.where("goalSigns", "signDate", date)) {
			if (sign.getInt("userId") == userId && sign.getInt("goalId") == goalId) {
				found.add(sign);
			}
		}
		return found;
	}

	/** Check-ins in the week (Monday to Sunday) that holds the date. */
	private int weekCount(int userId, int goalId, String date) throws Exception {
		LocalDate monday = LocalDate.parse(date).with(DayOfWeek.MONDAY);
		int count = 0;
		for (int i = 0; i < 7; i++) {
			count += signs(userId, goalId, monday.plusDays(i).toString()).size();
		}
		return count;
	}

	/** The user's steps on the date, from the stored walk records. */
	private int steps(int userId, String date) throws Exception {
		int steps = 0;
		for (JSONObject record : server.where("walkRecords", "userId", userId)) {
			if (record.getString("startTime").startsWith(date)) {
				steps += record.getInt("totalStep");
			}
		}
		return steps;
	}
}
