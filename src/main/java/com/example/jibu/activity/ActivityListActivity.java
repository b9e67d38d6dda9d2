/*
 * Abstract paged list of activities whose layout, scroll view and server action come from the
 * subclass constructor; subclasses may add request parameters through putParams and react to each
 * load through onListLoaded. onCreate puts a ListView inside the XScrollView and requests page 1.
 * Each reply with status 200 appends the parsed page to activitylist, which the adapter shares,
 * then sizes the ListView to fit all its rows. Pull-to-refresh clears the list and starts again at
 * page 1, and load-more requests the next page; both wait 2000 ms on mHandler first. Tapping a row
 * opens ActivityDetailActivity with that row's id.
 */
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
 * 分页的活动列表：更多活动与我的活动共用
 */
public abstract class ActivityListActivity extends Activity implements XScrollView.IXScrollViewListener {
	private final int layoutId;
	private final int scrollViewId;
	/**
	 * Action name passed to HttpUtil.post for every page request.
	 */
	private final String action;
	private XScrollView mScrollView;
	private ListView lv_activity;
	private ActivityListViewAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only changed in place (addAll, clear) and
	 * followed by notifyDataSetChanged.
	 */
	private List<ActivityList> activitylist = new ArrayList<ActivityList>();
	private Handler mHandler;
	/**
	 * Last page requested: set back to 1 by refresh and raised by one before each load-more.
	 */
	private int page = 1;

	protected ActivityListActivity(int layoutId, int scrollViewId, String action) {
		this.layoutId = layoutId;
		this.scrollViewId = scrollViewId;
		this.action = action;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		mHandler = new Handler();
		mScrollView = (XScrollView) findViewById(scrollViewId);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());
		// The list is inflated on its own and handed to the scroll view through setView, so its
		// height has to be set from its rows after each load.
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
				Intent intent = new Intent(ActivityListActivity.this, ActivityDetailActivity.class);
				// position indexes straight into activitylist, which holds the adapter's rows in
				// the same order.
				intent.putExtra("id", activitylist.get(position).getId());
				startActivity(intent);
			}
		});
		getActivityList(page);
	}

	/**
	 * 活动列表请求
	 */
	private void getActivityList(int page) {
		RequestParams params = new RequestParams();
		// putParams runs before "page" is added, so a subclass value under "page" is replaced.
		putParams(params);
		params.put("page", page);
		HttpUtil.post(action, params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only 200 and 300 are handled; any other status does nothing, and parse
					// errors are only printed.
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						// Fewer than 10 items counts as the last page: 7 items passes GONE, 10
						// passes VISIBLE.
						mScrollView.setXScrollViewVisibility(array.length() >= 10 ? View.VISIBLE : View.GONE);
						activitylist.addAll(JSONPaser.parseActivityList(array));
						adapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(lv_activity);
						// The hook receives the whole accumulated list, not just the new page.
						onListLoaded(activitylist);
						break;
					case 300:
						ToastUtil.toast(ActivityListActivity.this, "获取活动失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 请求的其他参数 */
	protected void putParams(RequestParams params) {
	}

	/** 列表加载后 */
	protected void onListLoaded(List<ActivityList> list) {
	}

	/**
	 * Ends both the refresh and the load-more indicators and stamps the current time.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// onLoad runs right after the request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activitylist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getActivityList(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pre-increment: when page is 2, page 3 is requested.
				getActivityList(++page);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Both back-button ids finish the screen; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_moreactivity:
		case R.id.iv_myActivity_back:
			finish();
			break;
		}
	}
}
