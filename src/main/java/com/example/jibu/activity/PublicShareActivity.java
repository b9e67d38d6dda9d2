/*
 * Shows a paged feed of dynamics in a pull-to-refresh list. Each page is fetched from the
 * "dynamic_list" endpoint and appended to the same list that backs the adapter. Pulling down, or
 * receiving the "update_dynamic.broadcast.action" broadcast, clears that list and reloads from
 * page 1; pulling up advances page and appends the next page. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicShareActivity extends Activity {
	/**
	 * Backing rows for the adapter, which is handed this instance; it is changed in place with
	 * clear and addAll, and the adapter is notified after each change.
	 */
	private List<Dynamic> list = new ArrayList<>();
	private DynamicListViewAdapter adapter;
	private PullToRefreshListView lv_publicShare;
	private Button btn_adddynamic;
	
	private SharedPreferences sharedPreferences;
	private int userId;
	private File filetemp;
	
	private MyBroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, leaving the activity open with
		// whatever steps ran before it.
		try {
			setContentView(R.layout.activity_public_share);
			
			if(sharedPreferences == null){
				sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
			}
			// -1 when no user id has been stored.
			userId = sharedPreferences.getInt("user_id", -1);
			setViews();
			getDynamicList(page);
			addListener();
			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViews(){
		lv_publicShare = (PullToRefreshListView)this.findViewById(R.id.lv_publicShare);
		// BOTH enables pull-down to reload and pull-up to fetch the next page; both are handled in
		// addListener.
		lv_publicShare.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DynamicListViewAdapter(this, list);
		lv_publicShare.setAdapter(adapter);
	}
	
	/**
	 * 1-based page number, reset to 1 on every full reload and incremented on pull-up.
	 */
	private int page = 1;
	
	// message 2 reloads the list from the first page
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				list.clear();
				page = 1;
				getDynamicList(page);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the page number. On status 200, the parsed array is appended to list; an empty array
	 * leaves list unchanged and shows a toast. Status 300 shows an error toast, and any other
	 * status changes nothing.
	 */
	private void getDynamicList(int page){
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.post("dynamic_list", params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray array= new JSONArray(jsonResult);
						if(array.length() > 0){
							list.addAll(JSONPaser.parseDynamicList(array));
						}else{
							ToastUtil.toast(PublicShareActivity.this, "没有更多动态了");
						}
						break;
					case 300:
						ToastUtil.toast(PublicShareActivity.this, "获取失败，服务器错误！");
						break;
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every status and after a JSON error too, so the refresh indicator is
				// closed whenever onSuccess runs.
				adapter.notifyDataSetChanged();
				lv_publicShare.onRefreshComplete();
			}
			
		});
	}
	
	private void addListener(){
		lv_publicShare.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing and notifying before the request empties the view at once, and the new
				// page 1 refills it.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDynamicList(page);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page is advanced before the request and stays advanced even if that page comes
				// back empty.
				page++;
				getDynamicList(page);
			}
		});
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_public_share_back:
			finish();
			break;
		case R.id.btn_addDynamic:
			Intent intent = new Intent(this, PublishDynamicActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_dynamic.broadcast.action");
		// Stays registered for the activity's lifetime; onDestroy unregisters it.
		this.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does the same reload as a pull-down, without the time label; PublicShareItemActivity
			// sends this action after a like or love toggle succeeds.
			if (intent.getAction().equals("update_dynamic.broadcast.action")) {
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDynamicList(page);
			}
		}
	}
	
}
