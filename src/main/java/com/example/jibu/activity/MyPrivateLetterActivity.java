/*
 * Shows the message center: one row each for system messages, dynamic messages and each private
 * conversation, with an unread count per row. getInbox posts the user id, replaces the rows list
 * with the returned JSON objects and redraws, and the adapter reads those objects directly. A tap
 * opens the screen matching the row's type. A broadcast received between onCreate and onDestroy
 * re-runs getInbox so unread counts refresh.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：系统消息、动态消息和各用户的私信，显示未读条数
 */
public class MyPrivateLetterActivity extends Activity {
	private ListView lv_Inbox;
	/**
	 * Read from preferences in onCreate; -1 if none has been stored.
	 */
	private int userId;
	/**
	 * Raw server rows in server order; a row's index is also its adapter position, which the click
	 * handler relies on.
	 */
	private List<JSONObject> rows = new ArrayList<JSONObject>();
	private InboxAdapter adapter = new InboxAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_private_letter);
		SharedPreferences sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		userId = sharedPreferences.getInt("user_id", -1);
		lv_Inbox = (ListView) findViewById(R.id.lv_Inbox);
		lv_Inbox.setAdapter(adapter);
		lv_Inbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions map one-to-one onto rows.
				openRow(rows.get(position));
			}
		});
		getInbox();
		//消息页面关闭时刷新未读数
		registerReceiver(isReadReceiver, new IntentFilter("message_isRead.broadcast.action"));
	}

	/** 获取消息中心各行 */
	private void getInbox() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("message_inbox", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						// Clearing before adding makes each refresh replace the rows rather than
						// append to them.
						rows.clear();
						for (int i = 0; i < array.length(); i++) {
							rows.add(array.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
						break;
					case 300:
						ToastUtil.toast(MyPrivateLetterActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Any type other than system or dynamic is treated as a private conversation; missing keys
	 * give fromUserId 0 and an empty name through optInt and optString.
	 */
	private void openRow(JSONObject row) {
		String type = row.optString("type");
		Intent intent;
		if (type.equals("system")) {
			intent = new Intent(this, SystemMessageActivity.class);
		} else if (type.equals("dynamic")) {
			intent = new Intent(this, DynamicMessageActivity.class);
		} else {
			intent = new Intent(this, PrivateMessageListActivity.class);
			intent.putExtra("fromUserId", row.optInt("fromUserId"));
			intent.putExtra("fromUserName", row.optString("fromUserName"));
		}
		startActivity(intent);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_privateLetter_back:
			finish();
			break;
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver isReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getInbox();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the activity would leak the
		// receiver.
		unregisterReceiver(isReadReceiver);
	}

	class InboxAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but every child view is still looked up on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyPrivateLetterActivity.this).inflate(R.layout.listview_messagelist_item, null);
			}
			ImageView iv_messageImg = (ImageView) convertView.findViewById(R.id.iv_messageImg);
			TextView tv_messageName = (TextView) convertView.findViewById(R.id.tv_messageName);
			TextView tv_messageContent = (TextView) convertView.findViewById(R.id.tv_messageContent);
			TextView tv_messageTime = (TextView) convertView.findViewById(R.id.tv_messageTime);
			TextView tv_msgCount = (TextView) convertView.findViewById(R.id.tv_msgCount);
			JSONObject row = rows.get(position);
			String type = row.optString("type");
			if (type.equals("system")) {
				tv_messageName.setText("系统消息");
			} else if (type.equals("dynamic")) {
				tv_messageName.setText("动态消息");
			} else {
				tv_messageName.setText(row.optString("fromUserName"));
			}
			// The icon URL is the server root plus the upload path plus fromUserIcon; a missing
			// field yields an empty file name.
			ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/" + row.optString("fromUserIcon"),
					iv_messageImg, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
			tv_messageContent.setText(row.optString("content"));
			tv_messageTime.setText(row.optString("createTime"));
			//未读条数
			int noReadCount = row.optInt("noReadCount");
			// optInt gives 0 when the key is absent, which hides the badge; a count of 3 shows a
			// visible "3".
			tv_msgCount.setVisibility(noReadCount > 0 ? View.VISIBLE : View.GONE);
			tv_msgCount.setText(String.valueOf(noReadCount));
			return convertView;
		}
	}
}
