/*
 * Converts server JSON arrays into entity lists, one static method per response type. Every method
 * walks the array in order, builds one bean per element and copies named keys. The get calls throw
 * JSONException when a key is missing, and getInt, getBoolean and getDouble also throw when a
 * value cannot be converted, which aborts the whole list; only the optString calls tolerate absent
 * keys. Message, circle, topic and topic-reply parsers share private helpers and so give identical
 * shapes. Only parseHealth reads state beyond its arguments, from SharedPreferences. An empty
 * array gives an empty list.
 */
package com.example.jibu.util;

import android.content.Context;
import android.content.SharedPreferences;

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
import com.example.jibu.entity.AccountBind;
import com.example.jibu.entity.ActionList;
import com.example.jibu.entity.CurrentAllList;
import com.example.jibu.entity.Dynamic;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.entity.ExchangeRecord;
import com.example.jibu.entity.HabitCategoryGoalList;
import com.example.jibu.entity.Health;
import com.example.jibu.entity.HealthList;
import com.example.jibu.entity.HealthNews;
import com.example.jibu.entity.MedalList;
import com.example.jibu.entity.MessageList;
import com.example.jibu.entity.MyCircleList;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.entity.Product;
import com.example.jibu.entity.PunchCardRecord;
import com.example.jibu.entity.ScoreRank;
import com.example.jibu.entity.TodayAdd;
import com.example.jibu.entity.UserScoreDetail;
import com.example.jibu.entity.WalkRank;
import com.example.jibu.entity.Circle;
import com.example.jibu.entity.Topic;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

	// ---------- 习惯（健康目标） ----------

	/** 健康目标的分类（我的目标列表的父级） */
	public static List<ActionList> parseActionList(JSONArray array) throws JSONException {
		// Reads only goalId and goalName from each category; the element's child array is left to
		// parseCurrentAllList, which HabitFragment calls per element in the same order.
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
			// All seven keys are required, and sign is read with getBoolean.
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
		// Declared to return ArrayList, unlike most of its siblings; all eight keys are required.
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
			// Builds each TodayAdd through its constructor from the user id and icon; no other
			// keys are read.
			list.add(new TodayAdd(obj.getInt("userId"), obj.getString("userIcon")));
		}
		return list;
	}

	/** 某目标某天的打卡记录 */
	public static List<PunchCardRecord> parseRegisterList(JSONArray array) throws JSONException {
		// Copies the nickname, sign time string and cumulative count; rows keep the server's
		// order.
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
		// The preference file is opened once per call and read once per category.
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
			// optString with a null default leaves lastUpdateTime null when the key is absent,
			// unlike the required keys around it.
			health.setLastUpdateTime(obj.optString("lastUpdateTime", null));
			// The saved time for each category is keyed by the prefix plus that category's id.
			String lastTimePre = sp.getString("healthlastTimepre" + health.getId(), "");
			JSONArray createTimes = obj.getJSONArray("createTimes");
			int unReadCount = 0;
			for (int j = 0; j < createTimes.length(); j++) {
				// A plain string comparison, so it follows time order only when both sides share
				// one fixed-width format; e.g. items created before, at and after the saved time
				// give 1, since an equal string does not count.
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
		// One article summary per element; it reads summaryContent where parseHealthNews reads
		// content.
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
		// Same keys as parseHealthList except that content replaces summaryContent, filling
		// HealthNews instead.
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

	/* ---------- 积分、勋章、兑换商城 ---------- */

	/** 用户已获得的勋章 */
	public static List<MedalList> parseMedalDetail(JSONArray array) throws JSONException {
		// Fills both name and icon; parseMedalList below fills only the icon.
		List<MedalList> list = new ArrayList<MedalList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MedalList medal = new MedalList();
			medal.setName(obj.getString("name"));
			medal.setIcon(obj.getString("icon"));
			list.add(medal);
		}
		return list;
	}

	/** 兑换商城的商品列表 */
	public static List<Product> parseExchangeDetail(JSONArray array) throws JSONException {
		// All six keys are required; the stock and exchange counts are copied without checks.
		List<Product> list = new ArrayList<Product>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Product product = new Product();
			product.setId(obj.getInt("id"));
			product.setIcon(obj.getString("icon"));
			product.setName(obj.getString("name"));
			product.setScore(obj.getInt("score"));
			product.setBuyMemberCount(obj.getInt("buyMemberCount"));
			product.setRemainingNumber(obj.getInt("remainingNumber"));
			list.add(product);
		}
		return list;
	}

	/** 兑换记录 */
	public static List<ExchangeRecord> parseExchangeRecord(JSONArray array) throws JSONException {
		// Reads only createTime, name and score.
		List<ExchangeRecord> list = new ArrayList<ExchangeRecord>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ExchangeRecord record = new ExchangeRecord();
			record.setCreateTime(obj.getString("createTime"));
			record.setName(obj.getString("name"));
			record.setScore(obj.getInt("score"));
			list.add(record);
		}
		return list;
	}

	/** 积分排行 */
	public static List<ScoreRank> parseScoreRank(JSONArray array) throws JSONException {
		// List order is the ranking order; no position is stored.
		List<ScoreRank> list = new ArrayList<ScoreRank>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ScoreRank rank = new ScoreRank();
			rank.setUserName(obj.getString("userName"));
			rank.setUserIcon(obj.getString("userIcon"));
			rank.setTotalScore(obj.getInt("totalScore"));
			list.add(rank);
		}
		return list;
	}

	// ---------- 用户、消息、积分 ----------

	/** 动态列表 */
	public static List<Dynamic> parseDynamicList(JSONArray array) throws JSONException {
		// Besides the scalar fields, each dynamic gets its own string list copied in order from
		// iconList.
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
			// An empty iconList gives an empty list; a missing one throws and aborts the whole
			// parse.
			JSONArray iconArray = obj.getJSONArray("iconList");
			for (int j = 0; j < iconArray.length(); j++) {
				icons.add(iconArray.getString(j));
			}
			dynamic.setIconList(icons);
			// The three counts are all required ints.
			dynamic.setZanCount(obj.getInt("zanCount"));
			dynamic.setCommentCount(obj.getInt("commentCount"));
			dynamic.setLoveCount(obj.getInt("loveCount"));
			list.add(dynamic);
		}
		return list;
	}

	/** 动态的评论 */
	public static List<DynamicCommentList> parseDynamicCommentList(JSONArray array) throws JSONException {
		// Also serves topic replies through parseTopicCommentList; toUserId and toUserName are
		// required keys here.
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
		// Reads only icon, so every MedalList here keeps a null name.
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
		// Name and icon only, into MyCircleList rather than the fuller Circle that parseCircles
		// builds.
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
		// Per-rule totals: createTime is not read and stays null.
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
		// Single records: ruleName is not read and stays null, so callers take the rule name from
		// elsewhere.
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
		// Delegates to parseMessages, as the dynamic and private-message parsers below also do.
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

	/**
	 * Every kind requires both the message and content keys, and isRead is read with getBoolean.
	 */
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
		// Walking rows read steps, distance and calories; totalTime is not read.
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
		// Running and cycling rows read totalTime as an int; totalStep is not read.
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
		// Leaves totalKm at 0.0.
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
		// Leaves totalStep at 0.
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

	// ******************** 活动与挑战 ********************

	/** 广告条 */
	public static List<Advertisement> parseAdvertisement(JSONArray array) throws JSONException {
		// url is read with optString, so an absent url gives the default instead of aborting the
		// list.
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
		// Ten required keys; movementType and status are copied as raw ints with no mapping here.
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
		// gender is read as a string, and totalScore as an int.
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
		// Six required keys; status is copied as a raw int.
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
		// Only userId and userName are read.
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

	// ---------- 圈子、话题、评论 ----------

	/** 搜索到的圈子 */
	public static List<Circle> parseQueryCircle(JSONArray array) throws JSONException {
		// All five public circle parsers delegate to parseCircles and give the same shape.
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

	/**
	 * Reads id, name, icon, news and memberCount, all required.
	 */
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
		// Delegates to parseTopics, as parseHotTopic does.
		return parseTopics(array);
	}

	/** 热门话题 */
	public static List<Topic> parseHotTopic(JSONArray array) throws JSONException {
		return parseTopics(array);
	}

	/**
	 * All eight keys are required; the two counts must be ints.
	 */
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
		// Replies share the dynamic comment shape and its required keys.
		return parseDynamicCommentList(array);
	}

	// ---------- 圈子、话题、评论 end ----------

	// ---------- 账号绑定 ----------

	/** 各登录方式的绑定状态 */
	public static List<AccountBind> parseAccountBind(JSONArray array) throws JSONException {
		// The isBind key maps to setBind; loginType is copied as a raw int.
		List<AccountBind> list = new ArrayList<AccountBind>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AccountBind accountBind = new AccountBind();
			accountBind.setLoginType(obj.getInt("loginType"));
			accountBind.setBind(obj.getBoolean("isBind"));
			list.add(accountBind);
		}
		return list;
	}
}
