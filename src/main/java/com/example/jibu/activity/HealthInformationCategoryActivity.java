/*
 * Shows a paged list of health items for one category, taken from the launching Intent's
 * "categoryId" and "name" extras, by posting to "health_list" and appending results to a list the
 * adapter shares. A pull-down, or a broadcast this screen receives, clears the list and reloads
 * page 1; a pull-up asks for the next page and appends it. Every response handler stops the
 * pull-to-refresh animation. On destroy it broadcasts "update_healthnews.broadcast.action" and
 * unregisters its receiver.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.HealthListAdapter;
import com.example.jibu.entity.HealthList;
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
 * 分类咨询
 */
public class HealthInformationCategoryActivity extends Activity{
	//分类名称
	private String name;
	//分类id，int
	private int categoryId;
	private int page = 1;
	private HealthListAdapter adapter;
	private List<HealthList> list = new ArrayList<HealthList>();
	
	private TextView tv_title;
	private PullToRefreshListView lv_healthCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_category);
		// -1 is the fallback when no "categoryId" extra was supplied; it is still sent to the
		// server unchanged.
		categoryId = getIntent().getIntExtra("categoryId", -1);
		name = getIntent().getStringExtra("name");
		// The response callbacks use adapter and lv_healthCategory, so the views are built before
		// the first request.
		setViews();
		health_List(page);
		addListener();
		//注册广播接收者，进行界面刷新
		registerBroadCastReceiver();
	}

	//布局初始化
	private void setViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
		lv_healthCategory = (PullToRefreshListView) findViewById(R.id.lv_healthCategory);
		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
		lv_healthCategory.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter holds this same list object, so after addAll or clear a notifyDataSetChanged
		// call is enough to redraw.
		adapter = new HealthListAdapter(this, list);
		lv_healthCategory.setAdapter(adapter);
	}
	
	/**
	 *分类列表数据
	 *@param page: 上拉领取下一页需要加载的页数
	 */
	private void health_List(int page) {
		RequestParams params = new RequestParams();
		params.put("categoryId", categoryId);
		params.put("page", page);
		HttpUtil.post("health_list", params, new MyJsonHttpResponseHandler(HealthInformationCategoryActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 means jsonResult carries the items; 300 shows a server error toast; any
					// other status adds nothing but still redraws below.
					switch(response.getInt("jsonStatus")){
					case 200:
						String jsonResult = response.getString("jsonResult");
						// jsonResult arrives as a string, so it is parsed a second time into an
						// array.
						JSONArray array = new JSONArray(jsonResult);
						if(array.length()>0){
							list.addAll(JSONPaser.parseHealthList(array));
						}else{
							ToastUtil.toast(HealthInformationCategoryActivity.this, "没有更多内容了！");
						}
						break;
					case 300:
						ToastUtil.toast(HealthInformationCategoryActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a parse error too, so the list redraws and the refresh indicator
				// stops.
				adapter.notifyDataSetChanged();
				lv_healthCategory.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads stop the refresh indicator so the list does not stay in
				// its loading state.
				lv_healthCategory.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				lv_healthCategory.onRefreshComplete();
			}
		});
	}
	
	private void addListener() {
		// 刷新监听
		lv_healthCategory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(// 下拉刷新
					PullToRefreshBase<ListView> refreshView) {
				// 更新刷新事件
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 清空list,重新添加数据,notifyDatasetChange刷新界面
				list.clear();
				// Clearing and redrawing before the request keeps old items from mixing with the
				// new page 1.
				adapter.notifyDataSetChanged();
				page = 1;
				health_List(page);
			}

			@Override
			public void onPullUpToRefresh(//上拉刷新
					PullToRefreshBase<ListView> refreshView) {
				// After pages 1 and 2 are shown, page becomes 3 and its items are appended after
				// the existing ones.
				page = page+1;
				health_List(page);
			}
		});
	}
	
	/**
	 * Only the back button id is handled; any other view passed here does nothing.
	 */
	public void onClick(View v) {
		// 点击返回按钮
		switch (v.getId()) {
		case R.id.iv_back_healthInfo:
			// 销毁当前activity，返回上一页
			finish();
			break;
		}
	}
	//广播接收者用来监听界面是否需要刷新
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_browser.broadcast.action")){}
			// 清空list,重新添加数据,notifyDatasetChange刷新界面
			list.clear();
			// Same reload as a pull-down, but without updating the last-updated label.
			adapter.notifyDataSetChanged();
			page = 1;
			health_List(page);			
		}
	}
	//注册广播
	private MyBroadcastReceiver receiver;
	private void registerBroadCastReceiver() {
		IntentFilter filter = new IntentFilter(
				"update_browser.broadcast.action");
		// Kept in a field so onDestroy can unregister this exact instance.
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter);
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		//发送广播给健康咨询主界面
		Intent intent=new Intent("update_healthnews.broadcast.action");
		// Sent as the screen closes so listeners for this action can refresh their own data.
		sendBroadcast(intent);
		super.onDestroy();
		//注销广播接收者
		unregisterReceiver(receiver);
	}
}
