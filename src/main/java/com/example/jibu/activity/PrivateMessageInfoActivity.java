/*
 * Shows one private message and lets the logged-in user reply to its sender. onCreate reads the
 * user id from shared preferences and the message and sender ids from the launching intent. It
 * binds the views and then fetches the message, but only if a message id was passed. The reply
 * writes the sender's name, icon, text and time into the header views. Tapping tv_send reveals the
 * reply area, and onClick routes btn_send to sendLetter, which posts the reply with the progress
 * dialog shown until the server answers.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名： PrivateMessageInfoActivity
 * 
 * 描述：私信详情
 */
public class PrivateMessageInfoActivity extends Activity {
	
	private TextView tv_fromUserName;
	private TextView tv_fromUserName1;
	private TextView tv_messageTime;
	private TextView tv_messageContent;
	private TextView tv_send;
	private ImageView iv_fromUserIcon;
	private EditText et_message;
	private Button btn_send;
	private int userId;
	private int fromUserId;
	private SharedPreferences sharedPreferences;
	private int messageId;
	private MyProgressDialog mProgressDialog;
	private XListView lv_message;
	private ScrollView scrollView1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message_info);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name",
					Context.MODE_PRIVATE);
		}
		// -1 is the default when no user id was stored, and sendLetter sends whatever value is
		// here as the reply's sender.
		userId = sharedPreferences.getInt("user_id", -1);
		// Both extras default to -1 when absent: a messageId of -1 skips the query, and a
		// fromUserId of -1 makes btn_send do nothing.
		messageId = getIntent().getIntExtra("messageId", -1);
		fromUserId = getIntent().getIntExtra("fromUserId", -1);
		// Views must be bound first, because getPrivateMessage's callback writes into them and
		// addListener uses tv_send.
		setViews();
		if (messageId != -1) {
			getPrivateMessage(messageId);
		}
		addListener();
	}

	// 布局初始化
	private void setViews() {
		tv_fromUserName = (TextView) findViewById(R.id.tv_fromUserName);
		tv_fromUserName1 = (TextView) findViewById(R.id.tv_fromUserName1);
		tv_messageTime = (TextView) findViewById(R.id.tv_messageTime);
		tv_messageContent = (TextView) findViewById(R.id.tv_messageContent);
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_fromUserIcon = (ImageView) findViewById(R.id.iv_fromUserIcon);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_send = (Button) findViewById(R.id.btn_send);
		lv_message = (XListView) findViewById(R.id.lv_message);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		// One dialog is created here and reused for every send; if it is not dismissed within
		// 10000 ms (10 seconds), the listener shows a timeout toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(this,
				10000L, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog dialog) {
						ToastUtil.toast(PrivateMessageInfoActivity.this,
								"请求超时,请重试！");
					}
				});
	}

	private void addListener() {
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only reveals the scroll view that holds the reply box; nothing in this class
				// hides it again.
				scrollView1.setVisibility(View.VISIBLE);
			}
		});
	}

	// 查询单条私信消息
	private void getPrivateMessage(int messageId) {
		RequestParams params = new RequestParams();
		params.put("messageId", messageId);

		HttpUtil.post("privateMessage_query", params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Status 200 carries the payload in jsonResult, 300 means a server
							// error, and any other status is ignored without feedback.
							switch (response.getInt("jsonStatus")) {
							case 200:
								// jsonResult arrives as a JSON-encoded string, so it is parsed a
								// second time; a missing key throws JSONException and lands in the
								// catch below.
								String jsonResult = response
										.getString("jsonResult");
								JSONObject object = new JSONObject(jsonResult);

								String fromUserName = object
										.getString("fromUserName");
								String fromUserIcon = object
										.getString("fromUserIcon");
								String message = object.getString("message");
								String createTime = object
										.getString("createTime");

								// The icon URL is the server base plus "/app/upload/images/" plus
								// the file name, so an icon "a.png" is loaded from
								// "<server>/app/upload/images/a.png".
								ImageLoader
										.getInstance()
										.displayImage(
												GlobalConsts.getServer() + "/app/upload/images/"
														+ fromUserIcon,
												iv_fromUserIcon);

								tv_fromUserName.setText(fromUserName);
								tv_fromUserName1.setText(fromUserName);
								tv_messageContent.setText(message);
								tv_messageTime.setText(createTime);
								break;
							case 300:
								ToastUtil.toast(PrivateMessageInfoActivity.this,
										"获取失败，服务器错误！");
								break;
							default:
								break;
							}

						} catch (JSONException e) {
							// Reached both when jsonStatus is missing and when jsonResult or one
							// of its fields cannot be parsed.
							ToastUtil.toast(PrivateMessageInfoActivity.this, "获取失败，服务器错误！");
							e.printStackTrace();
						}
					}
				});
	}

	public void onClick(View view) {
		switch (view.getId()) {

		// 发送
		case R.id.btn_send:
			// A reply is only possible when the intent named a sender to reply to.
			if (fromUserId != -1) {
				sendLetter();
			}
			break;

		// 返回
		case R.id.iv_messageInfo_back:
			finish();
			break;
		default:
			break;
		}
	}

	//发送私信
	private void sendLetter() {
		String message = et_message.getText().toString();
		// Only a zero-length string is rejected; text made only of spaces passes and is sent.
		if (message.isEmpty()) {
			ToastUtil.toast(this, "亲，内容不能为空");
			return;
		} else {
			RequestParams params = new RequestParams();
			// The roles flip for the reply: the logged-in user becomes the sender, and the
			// original sender becomes the recipient.
			params.put("fromUserId", userId);
			params.put("toUserId", fromUserId);
			params.put("message", message);
			
			// The dialog is dismissed on status 200, status 300, a parse error or a network
			// failure; any other status leaves it open until its timeout fires.
			mProgressDialog.setMessage("亲，正在发送...");
			mProgressDialog.show();
			// This is a plain JsonHttpResponseHandler rather than MyJsonHttpResponseHandler, so
			// network failures are handled by the onFailure override below.
			HttpUtil.post("privateMessage_send", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								switch (response.getInt("jsonStatus")) {
								case 200:
									mProgressDialog.dismiss();
									// The input is cleared only on success, so after a failure the
									// text stays in place for another try.
									et_message.setText("");
									ToastUtil.toast(PrivateMessageInfoActivity.this, "发送成功");
									
									break;
								case 300:
									mProgressDialog.dismiss();
									ToastUtil.toast(PrivateMessageInfoActivity.this, "发送失败，服务器错误！");
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								mProgressDialog.dismiss();
								ToastUtil.toast(PrivateMessageInfoActivity.this, "发送失败，服务器错误！");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							mProgressDialog.dismiss();
							ToastUtil.toast(PrivateMessageInfoActivity.this, "网络异常，请检查你的网络！");
						}
					});
		}
	}
}
