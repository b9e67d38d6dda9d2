/*
 * Part of the stand-in backend (see StubServer): health news. Categories ("healthCategories") and articles
 * ("healthArticles": categoryId, title, imgUrl, summaryContent, content, createTime, clickCount) are operator
 * data from seed.json; reading an article counts a view.
 */
package com.example.jibu.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HealthApi {
	void register(final StubServer server) {
		server.action("health_categoryList", r -> {
			JSONArray result = new JSONArray();
			for (JSONObject category : server.table("healthCategories")) {
				List<JSONObject> articles = newestFirst(server.where("healthArticles", "categoryId", category.get("id")));
				JSONArray createTimes = new JSONArray();
				for (JSONObject article : articles) {
					createTimes.put(article.getString("createTime"));
				}
				JSONObject row = new JSONObject(category.toString()).put("totalNumber", articles.size())
						.put("createTimes", createTimes);
				if (!articles.isEmpty()) {
					row.put("lastUpdateTime", articles.get(0).getString("createTime"));
				}
				result.put(row);
			}
			return result;
		});
		server.action("health_list", r -> StubServer.page(
				newestFirst(server.where("healthArticles", "categoryId", r.getInt("categoryId", -1))), r.getInt("page", 1), 10));
		server.action("health_newsList", r -> {
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (JSONObject article : newestFirst(server.table("healthArticles"))) {
				news.add(new JSONObject(article.toString()).put("content", article.getString("summaryContent")));
			}
			return StubServer.page(news, 1, 10);
		});
		server.action("health_detail", r -> {
			JSONObject article = server.find("healthArticles", "id", r.getInt("id", -1));
			if (article == null) {
				return new StubServer.Reply(300, "no such article");
			}
			return article.put("clickCount", article.getInt("clickCount") + 1);
		});
		server.action("health_lastUpdateTime", r -> {
			List<JSONObject> articles = newestFirst(server.table("healthArticles"));
			return new JSONObject().put("lastUpdateTime",
					articles.isEmpty() ? "2015-01-01 00:00:00" : articles.get(0).getString("createTime"));
		});
	}

	private static List<JSONObject> newestFirst(List<JSONObject> articles) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(articles);
		Collections.sort(sorted, (a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return sorted;
	}
}
