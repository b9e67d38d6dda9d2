/*
 * Lists the private messages that one other user sent to the logged-in user, page by page, inside
 * a pull-to-refresh XScrollView. onCreate reads the user id and the sender's id and name, and
 * setViews inflates a ListView into the scroll view. The first page is fetched only when a sender
 * name was passed. Each response is appended to privateList, which adapter3 displays. A refresh
 * clears the list and reloads page 1, while load-more increments page and appends. Tapping a row
 * opens PrivateMessageInfoActivity, and leaving the screen sends the
 * "message_isRead.broadcast.action" broadcast.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
 * 类名： PrivateMessageListActivity
 * 
 * 描述：私信列表
 */
public class PrivateMessageListActivity extends Activity implements XScrollView.IXScrollViewListener{

	private SharedPreferences sharedPreferences;
	private XScrollView mScrollView;
	private ListView lv_messageList;
	/**
	 * Accumulates every page fetched so far; only onRefresh empties it.
	 */
	private List<MessageList> privateList = new ArrayList<MessageList>();
	private PrivateMessageListViewAdapter adapter3;
	/**
	 * The 1-based number of the most recently requested page.
	 */
	private int page = 1;
	private int userId;
	private int type;
	private int start = 0;
	private TextView tv_fromMessage;
	/**
	 * Delays refresh and load-more work by 2000 ms; onDestroy removes any of that work still
	 * pending.
	 */
	private Handler handler = new Handler();
	/**
	 * Static, so the count carries across instances of this activity within the same process.
	 */
	private static int refreshCnt = 0;
	private int fromUserId;
	private String fromUserName;
	private int messageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message_list);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name",
					Context.MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		fromUserId = getIntent().getIntExtra("fromUserId", -1);
		// A null value means no sender was given, and in that case no query runs at all.
		fromUserName = getIntent().getStringExtra("fromUserName");
		setViews();
		addListener();
	}
	
	//布局初始化
	private void setViews() {
		tv_fromMessage = (TextView) findViewById(R.id.tv_fromMessage);
		mScrollView = (XScrollView) findViewById(R.id.sv_messageList);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		
		mScrollView.setRefreshTime(Tools.getTime());
		View child = LayoutInflater.from(PrivateMessageListActivity.this).inflate(
				R.layout.scrollview_list_content_1, null);
		if (child != null) {
			lv_messageList = (ListView) child.findViewById(R.id.content_list);
			adapter3 = new PrivateMessageListViewAdapter(this,
					privateList, 1);
			lv_messageList.setAdapter(adapter3);
			// Stops the nested list from taking focus inside the scroll view.
			lv_messageList.setFocusable(false);
			lv_messageList.setFocusableInTouchMode(false);
		}
		mScrollView.setView(child);
		
		if (fromUserName != null) {
			tv_fromMessage.setText(fromUserName);
			getPrivateMessageFromOther(page);
		} else {
			tv_fromMessage.setText("消息");
		}
	}
	
	//查询私信列表
	private void getPrivateMessageFromOther(int page) {
		RequestParams params = new RequestParams();
		// The other user is the sender and the logged-in user is the recipient, so only messages
		// from that one user to this user are returned.
		params.put("fromUserId", fromUserId);
		params.put("toUserId", userId);
		params.put("page", page);

		HttpUtil.post("privateMessage_queryAll", params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONArray ary = new JSONArray(jsonResult);
								// A page of 10 or more items is taken as full, so the load-more
								// footer is shown; with 7 items, for example, it is hidden because
								// no further page is expected.
								if (ary != null && ary.length() >= 10) {
									mScrollView.setXScrollViewVisibility(View.VISIBLE);
								} else {
									mScrollView.setXScrollViewVisibility(View.GONE);
								}
								// Results are appended rather than replaced, so fetching the same
								// page twice shows its rows twice.
								privateList.addAll(JSONPaser
										.parsePrivateMessage(ary));
								adapter3.notifyDataSetChanged();
								ListViewUtil.setListViewHeightBasedOnChildren(lv_messageList);
								break;
							case 300:
								ToastUtil.toast(PrivateMessageListActivity.this,
										"获取失败，服务器错误！");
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

	//监听
	private void addListener() {
		// position indexes privateList directly, so this relies on the list having no header rows.
		lv_messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PrivateMessageListActivity.this,
						PrivateMessageInfoActivity.class);
				intent.putExtra("messageId", privateList.get(position).getMessageId());
				intent.putExtra("fromUserId", privateList.get(position).getFromUserId());
				startActivity(intent);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {

		// 返回
		case R.id.iv_messageList_back:
			// finish() leads to onDestroy, which sends the same broadcast again, so leaving
			// through this button sends it twice.
			Intent intent = new Intent(
					"message_isRead.broadcast.action");
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
	private void geneItems() {
		// page is incremented before the request and is not rolled back on failure, so the next
		// load-more asks for the page after it.
		++page;
		getPrivateMessageFromOther(page);
	}
	private void onLoad() {
		// Both indicators stop as soon as the request is sent, not when its response arrives.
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
				page = 1;
				// The list is emptied before the request, so page 1 replaces the old rows instead
				// of being appended to them.
				privateList.clear();
				adapter3.notifyDataSetChanged();
				getPrivateMessageFromOther(page);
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
		// Passing null removes every pending runnable on this handler, so a delayed refresh or
		// load-more cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent(
				"message_isRead.broadcast.action");
		sendBroadcast(intent);
		super.onDestroy();
	}
}
