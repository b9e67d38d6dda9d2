package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.ActivityListViewAdapter;
import com.example.jibu.entity.ActivityList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多优秀活动：全部活动，分页
 */
public class MoreActivity extends Activity implements XScrollView.IXScrollViewListener {
	private XScrollView mScrollView;
	private ListView lv_activity;
	private ActivityListViewAdapter adapter;
	private List<ActivityList> activitylist = new ArrayList<ActivityList>();
	private Handler mHandler;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mHandler = new Handler();
		mScrollView = (XScrollView) findViewById(R.id.sv_moreActivity);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());
		View content = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_1, null);
		lv_activity = (ListView) content.findViewById(R.id.content_list);
		adapter = new ActivityListViewAdapter(this, activitylist);
		lv_activity.setAdapter(adapter);
		lv_activity.setFocusable(false);
		lv_activity.setFocusableInTouchMode(false);
		mScrollView.setView(content);
		lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MoreActivity.this, ActivityDetailActivity.class);
				intent.putExtra("id", activitylist.get(position).getId());
				startActivity(intent);
			}
		});
		getAllActivity(page);
	}

	/**
	 * 全部活动列表请求
	 */
	private void getAllActivity(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.post("activity_allList", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						mScrollView.setXScrollViewVisibility(array.length() >= 10 ? View.VISIBLE : View.GONE);
						activitylist.addAll(JSONPaser.parseActivityList(array));
						adapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(lv_activity);
						break;
					case 300:
						ToastUtil.toast(MoreActivity.this, "获取活动失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activitylist.clear();
				page = 1;
				getAllActivity(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getAllActivity(++page);
				onLoad();
			}
		}, 2000);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_moreactivity:
			finish();
			break;
		}
	}
}
