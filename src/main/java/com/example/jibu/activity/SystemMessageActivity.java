/*
 * Lists system messages for the logged-in user in a pull-to-refresh scroll view, fetching them
 * page by page from the "message_system" endpoint. onCreate reads user_id (default -1) from
 * user_file_name, builds the list inside the XScrollView and requests page 1. Each successful
 * response is appended to systemList, which backs the adapter. A refresh clears the list and
 * resets page to 1, while load-more advances page by one. Going back or destroying the screen
 * broadcasts "message_isRead.broadcast.action".
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.MessageSystemListViewAdapter;
import com.example.jibu.entity.MessageList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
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

public class SystemMessageActivity extends Activity implements View.OnClickListener,XScrollView.IXScrollViewListener{
	
	private ListView lv_systemMessage;
	private XScrollView mScrollView;
	private SharedPreferences sharedPreferences;
	private int userId;
	/**
	 * Next page number to request. It starts at 1, is advanced only by geneItems, and is reset to
	 * 1 by onRefresh.
	 */
	private int page=1;
	/**
	 * Backing data handed to the adapter. Responses append to it and a refresh clears it, each
	 * change followed by notifyDataSetChanged.
	 */
	private List<MessageList> systemList = new ArrayList<MessageList>();
	private MessageSystemListViewAdapter adapter;
	
	private int start = 0;
	private static int refreshCnt = 0;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		
		//保存的用户数据
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		userId=sharedPreferences.getInt("user_id", -1);
		
		setViews();
		getMessageSystem(page);
		addListener();
	}
	
	
	private void setViews() {
		mScrollView=(XScrollView)findViewById(R.id.sv_systemMessage);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());  
		
		// The list comes from its own inflated layout and is handed to the scroll view via
		// setView, so content_list is looked up on v rather than on the activity. List focus is
		// turned off.
		View v = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_1, null);
		if (v!=null) {
			lv_systemMessage=(ListView)v.findViewById(R.id.content_list);
			adapter=new MessageSystemListViewAdapter(SystemMessageActivity.this, systemList);
			lv_systemMessage.setAdapter(adapter);
			lv_systemMessage.setFocusable(false);
			lv_systemMessage.setFocusableInTouchMode(false);
		}
		
		mScrollView.setView(v);
	}

	private void addListener(){
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_systemMessage_back: //返回
			Intent intent = new Intent("message_isRead.broadcast.action");
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取系统消息列表
	 */
	private void getMessageSystem(int page){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("page", page);
		// Sends userId and page. Only jsonStatus 200 appends rows, 300 shows an error toast, and
		// any other status is ignored; a JSONException is printed and leaves the list unchanged.
		HttpUtil.post("message_system", params, new MyJsonHttpResponseHandler(SystemMessageActivity.this){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus=response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200: //操作成功
						String jsonResult=response.getString("jsonResult");
						JSONArray jsonArray=new JSONArray(jsonResult);
						//满一页才显示加载更多
						if (jsonArray!=null&&jsonArray.length()>=10) {
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
						}else{
							mScrollView.setXScrollViewVisibility(View.GONE);
						}
						systemList.addAll(JSONPaser.parseMessageSystem(jsonArray));
						adapter.notifyDataSetChanged();
						break;
					case 300:
						ToastUtil.toast(SystemMessageActivity.this, "获取失败，服务器错误！");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private void geneItems(){
		page++;
		getMessageSystem(page);
	}
	
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());  
	}
	
	@Override
	public void onRefresh() {
		// After a 2000 ms delay, the list is cleared and the adapter notified before page 1 is
		// requested, so old rows do not mix with new ones. onLoad stops the indicators right after
		// the request is sent, not when its response arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				systemList.clear();
				adapter.notifyDataSetChanged();
				page=1;
				getMessageSystem(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// geneItems advances page and then requests it, so after page 1 this fetches page
				// 2 and appends it.
				geneItems();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	protected void onDestroy() {
		// Removes any pending delayed refresh or load runnables, so they cannot touch views or
		// send requests after destruction.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent("message_isRead.broadcast.action");
		sendBroadcast(intent);
		super.onDestroy();
	}
}
