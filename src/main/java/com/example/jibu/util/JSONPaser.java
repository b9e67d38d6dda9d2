package com.example.jibu.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.ActivityAssess;
import com.example.jibu.entity.ActivityList;
import com.example.jibu.entity.Advertisement;
import com.example.jibu.entity.Challenge;
import com.example.jibu.entity.User;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

	// ******************** 活动与挑战 ********************

	/** 广告条 */
	public static List<Advertisement> parseAdvertisement(JSONArray array) throws JSONException {
		List<Advertisement> list = new ArrayList<Advertisement>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Advertisement advertisement = new Advertisement();
			advertisement.setIcon(object.getString("icon"));
			advertisement.setReferenceTypeId(object.getInt("referenceTypeId"));
			advertisement.setObjectId(object.getInt("objectId"));
			advertisement.setUrl(object.optString("url"));
			list.add(advertisement);
		}
		return list;
	}

	/** 活动列表 */
	public static List<ActivityList> parseActivityList(JSONArray array) throws JSONException {
		List<ActivityList> list = new ArrayList<ActivityList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ActivityList activity = new ActivityList();
			activity.setId(object.getInt("id"));
			activity.setName(object.getString("name"));
			activity.setStartTime(object.getString("startTime"));
			activity.setEndTime(object.getString("endTime"));
			activity.setMemberCount(object.getInt("memberCount"));
			activity.setAddress(object.getString("address"));
			activity.setClickCount(object.getInt("clickCount"));
			activity.setMovementType(object.getInt("movementType"));
			activity.setStatus(object.getInt("status"));
			activity.setLogoUrl(object.getString("logoUrl"));
			list.add(activity);
		}
		return list;
	}

	/** 活动评论 */
	public static List<ActivityAssess> parseActivityAssess(JSONArray array) throws JSONException {
		List<ActivityAssess> list = new ArrayList<ActivityAssess>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ActivityAssess assess = new ActivityAssess();
			assess.setUserName(object.getString("userName"));
			assess.setTotalScore(object.getInt("totalScore"));
			assess.setCreateTime(object.getString("createTime"));
			assess.setContent(object.getString("content"));
			assess.setGender(object.getString("gender"));
			assess.setUserIcon(object.getString("userIcon"));
			list.add(assess);
		}
		return list;
	}

	/** 挑战列表 */
	public static List<Challenge> parseChallengeList(JSONArray array) throws JSONException {
		List<Challenge> list = new ArrayList<Challenge>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Challenge challenge = new Challenge();
			challenge.setId(object.getInt("id"));
			challenge.setStartTime(object.getString("startTime"));
			challenge.setEndTime(object.getString("endTime"));
			challenge.setMemberCount(object.getInt("memberCount"));
			challenge.setStatus(object.getInt("status"));
			challenge.setLogoUrl(object.getString("logoUrl"));
			list.add(challenge);
		}
		return list;
	}

	/** 报名人员、挑战人员列表 */
	public static List<User> parseMemberList(JSONArray array) throws JSONException {
		List<User> list = new ArrayList<User>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			User user = new User();
			user.setUserId(object.getInt("userId"));
			user.setUserName(object.getString("userName"));
			list.add(user);
		}
		return list;
	}
}
