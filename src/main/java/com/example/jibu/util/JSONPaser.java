package com.example.jibu.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.jibu.entity.ExchangeRecord;
import com.example.jibu.entity.MedalList;
import com.example.jibu.entity.Product;
import com.example.jibu.entity.ScoreRank;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {

	/* ---------- 积分、勋章、兑换商城 ---------- */

	/** 用户已获得的勋章 */
	public static List<MedalList> parseMedalDetail(JSONArray array) throws JSONException {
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
}
