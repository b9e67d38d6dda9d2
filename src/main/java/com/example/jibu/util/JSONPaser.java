package com.example.jibu.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.ActionList;
import com.example.jibu.entity.CurrentAllList;
import com.example.jibu.entity.Dynamic;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.entity.HabitCategoryGoalList;
import com.example.jibu.entity.MedalList;
import com.example.jibu.entity.MessageList;
import com.example.jibu.entity.MyCircleList;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.entity.PunchCardRecord;
import com.example.jibu.entity.TodayAdd;
import com.example.jibu.entity.UserScoreDetail;
import com.example.jibu.entity.WalkRank;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

	// ---------- 习惯（健康目标） ----------

	/** 健康目标的分类（我的目标列表的父级） */
	public static List<ActionList> parseActionList(JSONArray array) throws JSONException {
		List<ActionList> list = new ArrayList<ActionList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ActionList bean = new ActionList();
			bean.setGoalId(obj.getInt("goalId"));
			bean.setGoalName(obj.getString("goalName"));
			list.add(bean);
		}
		return list;
	}

	/** 用户已加入的目标（我的目标列表的子级） */
	public static List<CurrentAllList> parseCurrentAllList(JSONArray array) throws JSONException {
		List<CurrentAllList> list = new ArrayList<CurrentAllList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			CurrentAllList bean = new CurrentAllList();
			bean.setGoalId(obj.getInt("goalId"));
			bean.setGoalName(obj.getString("goalName"));
			bean.setParentId(obj.getInt("parentId"));
			bean.setWeekTotalCount(obj.getInt("weekTotalCount"));
			bean.setSign(obj.getBoolean("sign"));
			bean.setHealthGoalTypeId(obj.getInt("healthGoalTypeId"));
			bean.setPlanCount(obj.getInt("planCount"));
			list.add(bean);
		}
		return list;
	}

	/** 某分类下的所有目标 */
	public static ArrayList<HabitCategoryGoalList> parseSportMode(JSONArray array) throws JSONException {
		ArrayList<HabitCategoryGoalList> list = new ArrayList<HabitCategoryGoalList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HabitCategoryGoalList bean = new HabitCategoryGoalList();
			bean.setId(obj.getInt("id"));
			bean.setGoalId(obj.getInt("goalId"));
			bean.setGoalName(obj.getString("goalName"));
			bean.setParentId(obj.getInt("parentId"));
			bean.setHealthGoalTypeId(obj.getInt("healthGoalTypeId"));
			bean.setHealthGoalTypeName(obj.getString("healthGoalTypeName"));
			bean.setWalkStep(obj.getInt("walkStep"));
			bean.setMemberCount(obj.getInt("memberCount"));
			list.add(bean);
		}
		return list;
	}

	/** 今天加入某目标的用户 */
	public static List<TodayAdd> parseTodayAdd(JSONArray array) throws JSONException {
		List<TodayAdd> list = new ArrayList<TodayAdd>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new TodayAdd(obj.getInt("userId"), obj.getString("userIcon")));
		}
		return list;
	}

	/** 某目标某天的打卡记录 */
	public static List<PunchCardRecord> parseRegisterList(JSONArray array) throws JSONException {
		List<PunchCardRecord> list = new ArrayList<PunchCardRecord>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PunchCardRecord bean = new PunchCardRecord();
			bean.setNickName(obj.getString("nickName"));
			bean.setSignTime(obj.getString("signTime"));
			bean.setSignCount(obj.getInt("signCount"));
			list.add(bean);
		}
		return list;
	}

	// ---------- 用户、消息、积分 ----------

	/** 动态列表 */
	public static List<Dynamic> parseDynamicList(JSONArray array) throws JSONException {
		List<Dynamic> list = new ArrayList<Dynamic>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Dynamic dynamic = new Dynamic();
			dynamic.setId(obj.getInt("id"));
			dynamic.setUserId(obj.getInt("userId"));
			dynamic.setUserName(obj.getString("userName"));
			dynamic.setIcon(obj.getString("icon"));
			dynamic.setDynamicTypeId(obj.getInt("dynamicTypeId"));
			dynamic.setContent(obj.getString("content"));
			dynamic.setCreateTime(obj.getString("createTime"));
			List<String> icons = new ArrayList<String>();
			JSONArray iconArray = obj.getJSONArray("iconList");
			for (int j = 0; j < iconArray.length(); j++) {
				icons.add(iconArray.getString(j));
			}
			dynamic.setIconList(icons);
			dynamic.setZanCount(obj.getInt("zanCount"));
			dynamic.setCommentCount(obj.getInt("commentCount"));
			dynamic.setLoveCount(obj.getInt("loveCount"));
			list.add(dynamic);
		}
		return list;
	}

	/** 动态的评论 */
	public static List<DynamicCommentList> parseDynamicCommentList(JSONArray array) throws JSONException {
		List<DynamicCommentList> list = new ArrayList<DynamicCommentList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			DynamicCommentList comment = new DynamicCommentList();
			comment.setId(obj.getInt("id"));
			comment.setUserId(obj.getInt("userId"));
			comment.setUserName(obj.getString("userName"));
			comment.setUserIcon(obj.getString("userIcon"));
			comment.setContent(obj.getString("content"));
			comment.setCreateTime(obj.getString("createTime"));
			comment.setToUserId(obj.getInt("toUserId"));
			comment.setToUserName(obj.getString("toUserName"));
			list.add(comment);
		}
		return list;
	}

	/** 用户的勋章 */
	public static List<MedalList> parseMedalList(JSONArray array) throws JSONException {
		List<MedalList> list = new ArrayList<MedalList>();
		for (int i = 0; i < array.length(); i++) {
			MedalList medal = new MedalList();
			medal.setIcon(array.getJSONObject(i).getString("icon"));
			list.add(medal);
		}
		return list;
	}

	/** 用户加入的俱乐部 */
	public static List<MyCircleList> parseMyCircleList(JSONArray array) throws JSONException {
		List<MyCircleList> list = new ArrayList<MyCircleList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyCircleList circle = new MyCircleList();
			circle.setName(obj.getString("name"));
			circle.setIcon(obj.getString("icon"));
			list.add(circle);
		}
		return list;
	}

	/** 按规则统计的积分 */
	public static List<UserScoreDetail> parseUserScore(JSONArray array) throws JSONException {
		List<UserScoreDetail> list = new ArrayList<UserScoreDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			UserScoreDetail detail = new UserScoreDetail();
			detail.setShareRuleId(obj.getInt("shareRuleId"));
			detail.setRuleName(obj.getString("ruleName"));
			detail.setScore(obj.getInt("score"));
			list.add(detail);
		}
		return list;
	}

	/** 某条规则的积分记录 */
	public static List<UserScoreDetail> parseUserScoreDetail(JSONArray array) throws JSONException {
		List<UserScoreDetail> list = new ArrayList<UserScoreDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			UserScoreDetail detail = new UserScoreDetail();
			detail.setShareRuleId(obj.getInt("shareRuleId"));
			detail.setScore(obj.getInt("score"));
			detail.setCreateTime(obj.getString("createTime"));
			list.add(detail);
		}
		return list;
	}

	/** 系统消息 */
	public static List<MessageList> parseMessageSystem(JSONArray array) throws JSONException {
		return parseMessages(array);
	}

	/** 动态消息（评论） */
	public static List<MessageList> parseMessageDynamic(JSONArray array) throws JSONException {
		return parseMessages(array);
	}

	/** 私信 */
	public static List<MessageList> parsePrivateMessage(JSONArray array) throws JSONException {
		return parseMessages(array);
	}

	private static List<MessageList> parseMessages(JSONArray array) throws JSONException {
		List<MessageList> list = new ArrayList<MessageList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MessageList message = new MessageList();
			message.setMessageId(obj.getInt("messageId"));
			message.setFromUserId(obj.getInt("fromUserId"));
			message.setFromUserName(obj.getString("fromUserName"));
			message.setFromUserIcon(obj.getString("fromUserIcon"));
			message.setMessage(obj.getString("message"));
			message.setContent(obj.getString("content"));
			message.setCreateTime(obj.getString("createTime"));
			message.setIsRead(obj.getBoolean("isRead"));
			list.add(message);
		}
		return list;
	}

	// ---------- 用户、消息、积分 end ----------

	// ---- 积步：运动记录与排行榜 ----

	/** 步行记录 */
	public static List<MyRecord> parseMyWalkRecord(JSONArray array) throws JSONException {
		List<MyRecord> list = new ArrayList<MyRecord>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyRecord record = new MyRecord();
			record.setUserId(obj.getInt("userId"));
			record.setStartTime(obj.getString("startTime"));
			record.setTotalStep(obj.getInt("totalStep"));
			record.setTotalKm(obj.getDouble("totalKm"));
			record.setTotalKaluri(obj.getDouble("totalKaluri"));
			list.add(record);
		}
		return list;
	}

	/** 跑步、骑行记录 */
	public static List<MyRecord> parseRunRecord(JSONArray array) throws JSONException {
		List<MyRecord> list = new ArrayList<MyRecord>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyRecord record = new MyRecord();
			record.setUserId(obj.getInt("userId"));
			record.setStartTime(obj.getString("startTime"));
			record.setTotalKm(obj.getDouble("totalKm"));
			record.setTotalKaluri(obj.getDouble("totalKaluri"));
			record.setTotalTime(obj.getInt("totalTime"));
			list.add(record);
		}
		return list;
	}

	/** 步行排行 */
	public static List<WalkRank> parseWalkRank(JSONArray array) throws JSONException {
		List<WalkRank> list = new ArrayList<WalkRank>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			WalkRank rank = new WalkRank();
			rank.setUserId(obj.getInt("userId"));
			rank.setUserName(obj.getString("userName"));
			rank.setUserIcon(obj.getString("userIcon"));
			rank.setTotalStep(obj.getInt("totalStep"));
			list.add(rank);
		}
		return list;
	}

	/** 跑步、骑行排行 */
	public static List<WalkRank> parseRunRank(JSONArray array) throws JSONException {
		List<WalkRank> list = new ArrayList<WalkRank>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			WalkRank rank = new WalkRank();
			rank.setUserId(obj.getInt("userId"));
			rank.setUserName(obj.getString("userName"));
			rank.setUserIcon(obj.getString("userIcon"));
			rank.setTotalKm(obj.getDouble("totalKm"));
			list.add(rank);
		}
		return list;
	}
}
