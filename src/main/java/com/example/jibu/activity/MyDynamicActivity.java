/*
 * Lists the current user's dynamics page by page in a pull-to-refresh list that can be pulled from
 * both ends. The user id read from "user_file_name" is sent with the page number to
 * "dynamic_myList". Replies append to list, which the adapter shares; pulling down clears it and
 * fetches page 1 again, and pulling up asks for the next page. Every successful HTTP reply,
 * whatever its status, redraws the list and ends the pull indicator.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.example.jibu.R;
import com.example.jibu.adapter.DynamicListViewAdapter;
import com.example.jibu.entity.Dynamic;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class MyDynamicActivity extends Activity {
	private List<Dynamic> list = new ArrayList<Dynamic>();
	private DynamicListViewAdapter adapter;
	private PullToRefreshListView pullRefresh_list_myDynamic;
	private SharedPreferences sharedPreferences;
	private int userId;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		// The field is null on a new instance, so here the preferences are always loaded.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		// -1 when no user id is stored; it is sent to the server unchanged.
		userId = sharedPreferences.getInt("user_id", -1);
		setViews();
		getMyDynamicList(page);
		addListener();
	}

	private void setViews() {
		pullRefresh_list_myDynamic = (PullToRefreshListView) findViewById(R.id.pullRefresh_list_myDynamic);
		pullRefresh_list_myDynamic.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DynamicListViewAdapter(this, list);
		pullRefresh_list_myDynamic.setAdapter(adapter);
	}

	/** 获取我的动态 */
	private void getMyDynamicList(int page) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("page", page);
		HttpUtil.post("dynamic_myList", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						// An empty page shows a toast and leaves the list as it is; page is not
						// lowered, so the next pull-up asks for the page after it.
						if (array.length() > 0) {
							list.addAll(JSONPaser.parseDynamicList(array));
						} else {
							ToastUtil.toast(MyDynamicActivity.this, "没有更多动态了");
						}
						break;
					case 300:
						ToastUtil.toast(MyDynamicActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try so the list redraws and the indicator stops on a 300 status,
				// an unknown status or a JSON error as well.
				adapter.notifyDataSetChanged();
				pullRefresh_list_myDynamic.onRefreshComplete();
			}
		});
	}

	private void addListener() {
		pullRefresh_list_myDynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getTime());
				// Cleared before page 1 is requested so the new first page is not appended after
				// old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getMyDynamicList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// After pages 1 and 2 have loaded, a pull-up requests page 3.
				page++;
				getMyDynamicList(page);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_dynamic:
			finish();
			break;
		}
	}
}
