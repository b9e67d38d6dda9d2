package com.example.jibu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.jibu.entity.Health;
import com.example.jibu.entity.HealthList;
import com.example.jibu.entity.HealthNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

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
