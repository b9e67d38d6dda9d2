/*
 * Shows one sender's circle activity messages for the current user, page by page, in a ListView
 * placed inside a pull-to-refresh XScrollView. onCreate reads the stored user id and the
 * "fromUserId" extra, builds the list, and requests page 1 from "message_dynamic". Each response
 * is appended to dynamicList, and the list's height is recalculated. Pull-down clears the list and
 * reloads page 1, and pull-up fetches the next page; both run 2 s later through the shared
 * handler. Leaving the page sends "message_isRead.broadcast.action".
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.PrivateMessageListViewAdapter;
import com.example.jibu.entity.MessageList;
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
 * 消息中心--圈子动态页面
 */
public class DynamicMessageActivity extends Activity implements View.OnClickListener, XScrollView.IXScrollViewListener {
	
	private XScrollView mScrollView;
	private ListView lv_dynamicMessage;
	/**
	 * Page of the latest request; starts at 1, is raised by geneItems and is reset to 1 by
	 * onRefresh.
	 */
	private int page = 1;
	private SharedPreferences sharedPreferences;
	private int fromUserId;//动态的fromId
	private int userId;//当前用户id
	private PrivateMessageListViewAdapter adapter;
	/**
	 * Backs the adapter directly, so list positions index this list.
	 */
	private List<MessageList> dynamicList = new ArrayList<MessageList>();
	private int start = 0;
    /**
     * Static, so the count carries across instances; each refresh increments it and copies it into
     * start.
     */
    private static int refreshCnt = 0;
	/**
	 * Runs the delayed refresh and load runnables; onDestroy clears it so neither runs after the
	 * activity is gone.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_message);
		
		if(sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences(
					"user_file_name", Activity.MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		
		// -1 when the starting intent carries no "fromUserId".
		fromUserId = getIntent().getIntExtra("fromUserId", -1);
		
		setViews();//初始化视图布局（使用ScrollView 添加 ListView）
		getMessageDynamic(page);//获取数据并添加到list中
		addListener();//添加监听事件
	}

	/**
	 * 设置视图
	 */
	private void setViews() {
		mScrollView = (XScrollView)findViewById(R.id.sv_dynamicMessage);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());
		// Inflated without a parent and handed to the scroll view through setView.
		View view = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_1, null);
	
		if (view != null) {
			lv_dynamicMessage = (ListView) view.findViewById(R.id.content_list);
			adapter = new PrivateMessageListViewAdapter(this, dynamicList, 2);
			lv_dynamicMessage.setAdapter(adapter);
			lv_dynamicMessage.setFocusable(false);
			lv_dynamicMessage.setFocusableInTouchMode(false);
		}
		mScrollView.setView(view);
	}
	
	/**
	 * 添加监听事件
	 */
	private void addListener() {
		lv_dynamicMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DynamicMessageActivity.this, DynamicMessageInfoActivity.class);
				// The message id is sent under the key "commentId".
				intent.putExtra("commentId", dynamicList.get(position).getMessageId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.iv_dynamicMessage_back://返回
			// The same broadcast is also sent from onDestroy.
			Intent intent = new Intent("message_isRead.broadcast.action");
			sendBroadcast(intent);
			finish();
			break;
		}
	}

	
	/**
	 * 获取圈子动态消息
	 */
	private void getMessageDynamic(int page) {
		RequestParams params = new RequestParams();
		params.put("fromUserId", fromUserId);
		params.put("userId", userId);
		params.put("page", page);
		HttpUtil.post("message_dynamic", params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200://成功
						String jsonResult = response.getString("jsonResult");
						JSONArray jsonArray = new JSONArray(jsonResult);
						// Ten items are treated as a full page. For example, 10 results show the
						// load-more footer, while 7 hide it because no further page is expected.
						if(jsonArray != null && jsonArray.length() >= 10) {
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
						}else {
							mScrollView.setXScrollViewVisibility(View.GONE);
						}
						// Appends to the list, which is why onRefresh clears it before reloading
						// page 1.
						dynamicList.addAll(JSONPaser.parseMessageDynamic(jsonArray));
						adapter.notifyDataSetChanged();
						// Recomputes the ListView's height from its rows so that every item shows
						// inside the scroll view.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_dynamicMessage);
						break;
					case 300://服务器错误
						ToastUtil.toast(DynamicMessageActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * 加载下一页
	 */
	private void geneItems() {
		page ++;
		getMessageDynamic(page);
	}
	
	private void onLoad() {
		// Called right after a request is issued, so the indicators stop before the response
		// arrives.
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = ++refreshCnt;
                // Clearing first keeps page 1 from being appended after the rows already shown.
                dynamicList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getMessageDynamic(page);
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems();
                onLoad();
            }
        }, 2000);
    }
    
    @Override
	protected void onDestroy() {
		// A null token removes every pending runnable and message on this handler.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent("message_isRead.broadcast.action");
		sendBroadcast(intent);
		super.onDestroy();
	}
}
