package com.example.jibu.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.MyRecord;
import com.example.jibu.entity.WalkRank;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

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
