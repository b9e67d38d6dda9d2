package com.example.jibu.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.ActionList;
import com.example.jibu.entity.CurrentAllList;
import com.example.jibu.entity.Health;
import com.example.jibu.entity.HealthList;
import com.example.jibu.entity.HealthNews;
import com.example.jibu.entity.HabitCategoryGoalList;
import com.example.jibu.entity.PunchCardRecord;
import com.example.jibu.entity.TodayAdd;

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

	// ---- 健康资讯 ----

	/**
	 * 健康资讯分类；未读数 = 晚于上次打开该分类时（"healthlastTimepre"+id）发布的资讯数
	 */
	public static List<Health> parseHealth(JSONArray array, Context context) throws JSONException {
		SharedPreferences sp = context.getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
		List<Health> list = new ArrayList<Health>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Health health = new Health();
			health.setId(obj.getInt("id"));
			health.setName(obj.getString("name"));
			health.setIcon(obj.getString("icon"));
			health.setDescription(obj.getString("description"));
			health.setTotalNumber(obj.getInt("totalNumber"));
			health.setLastUpdateTime(obj.optString("lastUpdateTime", null));
			String lastTimePre = sp.getString("healthlastTimepre" + health.getId(), "");
			JSONArray createTimes = obj.getJSONArray("createTimes");
			int unReadCount = 0;
			for (int j = 0; j < createTimes.length(); j++) {
				if (createTimes.getString(j).compareTo(lastTimePre) > 0) {
					unReadCount++;
				}
			}
			health.setUnReadCount(unReadCount);
			list.add(health);
		}
		return list;
	}

	public static List<HealthList> parseHealthList(JSONArray array) throws JSONException {
		List<HealthList> list = new ArrayList<HealthList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HealthList health = new HealthList();
			health.setId(obj.getInt("id"));
			health.setTitle(obj.getString("title"));
			health.setImgUrl(obj.getString("imgUrl"));
			health.setSummaryContent(obj.getString("summaryContent"));
			health.setCreateTime(obj.getString("createTime"));
			health.setClickCount(obj.getInt("clickCount"));
			list.add(health);
		}
		return list;
	}

	public static List<HealthNews> parseHealthNews(JSONArray array) throws JSONException {
		List<HealthNews> list = new ArrayList<HealthNews>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HealthNews news = new HealthNews();
			news.setId(obj.getInt("id"));
			news.setTitle(obj.getString("title"));
			news.setImgUrl(obj.getString("imgUrl"));
			news.setContent(obj.getString("content"));
			news.setCreateTime(obj.getString("createTime"));
			news.setClickCount(obj.getInt("clickCount"));
			list.add(news);
		}
		return list;
	}
}
