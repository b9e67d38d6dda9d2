package com.example.jibu.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.Circle;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.entity.Topic;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

	// ---------- 圈子、话题、评论 ----------

	/** 搜索到的圈子 */
	public static List<Circle> parseQueryCircle(JSONArray array) throws JSONException {
		return parseCircles(array);
	}

	/** 我加入的圈子 */
	public static List<Circle> parseMyCircle(JSONArray array) throws JSONException {
		return parseCircles(array);
	}

	/** 热门圈子 */
	public static List<Circle> parseHotCircle(JSONArray array) throws JSONException {
		return parseCircles(array);
	}

	/** 推荐圈子 */
	public static List<Circle> parseRecommendCircle(JSONArray array) throws JSONException {
		return parseCircles(array);
	}

	/** 附近圈子 */
	public static List<Circle> parseNearbyCircle(JSONArray array) throws JSONException {
		return parseCircles(array);
	}

	private static List<Circle> parseCircles(JSONArray array) throws JSONException {
		List<Circle> list = new ArrayList<Circle>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Circle circle = new Circle();
			circle.setId(obj.getInt("id"));
			circle.setName(obj.getString("name"));
			circle.setIcon(obj.getString("icon"));
			circle.setNews(obj.getString("news"));
			circle.setMemberCount(obj.getInt("memberCount"));
			list.add(circle);
		}
		return list;
	}

	/** 圈子的话题 */
	public static List<Topic> parseCircleTopic(JSONArray array) throws JSONException {
		return parseTopics(array);
	}

	/** 热门话题 */
	public static List<Topic> parseHotTopic(JSONArray array) throws JSONException {
		return parseTopics(array);
	}

	private static List<Topic> parseTopics(JSONArray array) throws JSONException {
		List<Topic> list = new ArrayList<Topic>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Topic topic = new Topic();
			topic.setId(obj.getInt("id"));
			topic.setTitle(obj.getString("title"));
			topic.setContent(obj.getString("content"));
			topic.setIcon(obj.getString("icon"));
			topic.setUserName(obj.getString("userName"));
			topic.setCreateTime(obj.getString("createTime"));
			topic.setClickCount(obj.getInt("clickCount"));
			topic.setCommentCount(obj.getInt("commentCount"));
			list.add(topic);
		}
		return list;
	}

	/** 话题的回复 */
	public static List<DynamicCommentList> parseTopicCommentList(JSONArray array) throws JSONException {
		return parseComments(array);
	}

	/** 动态的评论 */
	public static List<DynamicCommentList> parseDynamicCommentList(JSONArray array) throws JSONException {
		return parseComments(array);
	}

	private static List<DynamicCommentList> parseComments(JSONArray array) throws JSONException {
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

	// ---------- 圈子、话题、评论 end ----------
}
