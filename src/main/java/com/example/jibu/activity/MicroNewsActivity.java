/*
 * Fetches the health news list once when the screen opens and shows it in a ListView. The activity
 * and the adapter share one list, so the response handler fills that list and then tells the
 * adapter to redraw.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.HealthNewsAdapter;
import com.example.jibu.entity.HealthNews;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜微讯：最新的健康资讯
 */
public class MicroNewsActivity extends Activity {
	private ListView lv_fresh_news;
	private HealthNewsAdapter adapter;
	/**
	 * The same instance is handed to the adapter; replacing it instead of adding to it would leave
	 * the adapter showing the old list.
	 */
	private List<HealthNews> list = new ArrayList<HealthNews>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_news);
		lv_fresh_news = (ListView) findViewById(R.id.lv_fresh_news);
		adapter = new HealthNewsAdapter(this, list);
		lv_fresh_news.setAdapter(adapter);
		health_NewsList();
	}

	/**
	 * Posts with no parameters; items are appended without clearing, which fits the single call
	 * from onCreate.
	 */
	private void health_NewsList() {
		HttpUtil.post("health_newsList", null, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 200 carries the array as a JSON string in jsonResult; 300 shows an
					// error toast; any other status changes nothing.
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						list.addAll(JSONPaser.parseHealthNews(array));
						adapter.notifyDataSetChanged();
						break;
					case 300:
						ToastUtil.toast(MicroNewsActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					// A malformed response is only logged, leaving the list as it was.
					e.printStackTrace();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_freshnews:
			finish();
			break;
		}
	}
}
