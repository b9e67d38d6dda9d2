/*
 * Shows one message attached to a comment on a dynamic post, loads the post it refers to, and lets
 * the signed-in user send a private reply to the comment's author. onCreate reads the stored user
 * id and the "commentId" extra. When the extra is present, a first POST fetches the comment, fills
 * the header views, stores its author in fromUserId and then starts a second POST for the post
 * itself, which fills the share card and its image grid. The send button goes through onClick and
 * posts a private message only after fromUserId has been set by that first response.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.GridViewAdapter;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.MyProgressDialog.OnTimeOutListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMessageInfoActivity extends Activity {

	private ImageView iv_fromUserIcon;
	private TextView tv_fromUserName;
	private TextView tv_messageTime;
	private TextView tv_messageContent;
	private TextView tv_send;
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the "user_file_name" preferences; stays -1 when no "user_id" is stored and is sent
	 * as-is in both the detail and send requests.
	 */
	private int userId;
	/**
	 * -1 when the intent has no "commentId" extra, which skips all loading in onCreate.
	 */
	private int commentId;
	private EditText et_message;
	private Button btn_send;
	private ImageCircleView iv_share_userImg;
	private TextView tv_share_userName;
	private TextView tv_share_cotent;
	private TextView tv_share_time;
	private TextView tv_share_zanCount;
	private TextView tv_share_commentCount;
	private TextView tv_share_loveCount;
	private GridView gv_share_icon;
	private ImageView iv_share_zan;
	private ImageView iv_share_love;
	/**
	 * Filled from "iconList" by each successful detail response and never cleared, so the grid
	 * adapter sees every name appended so far.
	 */
	private List<String> icons = new ArrayList<String>();
	private ScrollView scrollView1;
	private MyProgressDialog mProgressDialog;
	/**
	 * Stays -1 until a comment-detail response with status 200 arrives; onClick checks it before
	 * sending.
	 */
	private int fromUserId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_message_info);
		// The field starts null on each new instance, so in onCreate this lookup always runs.
		if(sharedPreferences == null){
			sharedPreferences = this.getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		Intent intent=getIntent();
		commentId = intent.getIntExtra("commentId", -1);
		// Must come before the request below, because both response handlers write into these
		// views.
		setViews();
		// Without a comment id no request is made and the views keep their layout contents.
		if(commentId != -1){
			getDynamicDetailByCommentId();
		}
		addListener();
	}

	private void setViews() {
		tv_fromUserName = (TextView) findViewById(R.id.tv_fromUserName);
		tv_messageTime = (TextView) findViewById(R.id.tv_messageTime);
		tv_messageContent = (TextView) findViewById(R.id.tv_messageContent);
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_fromUserIcon = (ImageView) findViewById(R.id.iv_fromUserIcon);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_send = (Button) findViewById(R.id.btn_send);
		iv_share_userImg = (ImageCircleView) findViewById(R.id.iv_share_userImg);
		tv_share_userName = (TextView) findViewById(R.id.tv_share_userName);
		tv_share_cotent = (TextView) findViewById(R.id.tv_share_cotent);
		tv_share_time = (TextView) findViewById(R.id.tv_share_time);
		tv_share_zanCount = (TextView) findViewById(R.id.tv_share_zanCount);
		tv_share_commentCount = (TextView) findViewById(R.id.tv_share_commentCount);
		tv_share_loveCount = (TextView) findViewById(R.id.tv_share_loveCount);
		gv_share_icon = (GridView) findViewById(R.id.gv_share_icon);
		iv_share_zan = (ImageView) findViewById(R.id.iv_share_zan);
		iv_share_love = (ImageView) findViewById(R.id.iv_share_love);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// The dialog times out after 10 * 1000 ms = 10 seconds and then shows a retry toast; only
		// sendLetter ever shows it.
		mProgressDialog = MyProgressDialog.createProgressDialog(this,
				10*1000L, new OnTimeOutListener() {
					

					@Override
					public void onTimeOut(ProgressDialog dialog) {
						ToastUtil.toast(DynamicMessageInfoActivity.this, "请求超时,请重试！");
					}
				});
	}
	
	private void addListener(){
		tv_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only makes scrollView1 visible; nothing in this class hides it again.
				scrollView1.setVisibility(View.VISIBLE);
				
			}
		});
	}

	private void getDynamicDetailByCommentId() {
		RequestParams params=new RequestParams();
		params.put("commentId", commentId);
		HttpUtil.post("dynamic_detailByCommentId", params, new MyJsonHttpResponseHandler(DynamicMessageInfoActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 200 fills the views, 300 shows a server-error toast, and any other
					// value is ignored; a malformed body is only logged.
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						// jsonResult holds the payload as a JSON string, so it is parsed a second
						// time into an object.
						String jsonResult=response.getString("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						// Set first, so if a later field lookup throws, fromUserId is already
						// valid and sending is enabled while the header views stay empty.
						fromUserId = jsonObject.getInt("userId");
						String userName = jsonObject.getString("userName");
						String userIcon = jsonObject.getString("userIcon");
						String content = jsonObject.getString("content");
						String createTime = jsonObject.getString("createTime");
						int userDynamicId = jsonObject.getInt("userDynamicId");
						// The post request starts before the header views are filled; its response
						// arrives later on its own callback.
						getDynamicDetail(userDynamicId);
						tv_fromUserName.setText(userName);
						ImageLoader imageLoader = ImageLoader.getInstance();
						// The avatar URL is the server base plus the upload path plus the file
						// name, e.g. "a.jpg" gives server + "/hirun/upload/images/a.jpg".
						imageLoader.displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+userIcon, iv_fromUserIcon, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
						tv_messageContent.setText(content);
						tv_messageTime.setText(createTime);
						break;
					case 300:
						ToastUtil.toast(DynamicMessageInfoActivity.this, "获取失败，服务器错误！");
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

	/**
	 * Posts the post id together with the current userId and, on success, fills the share card
	 * from the same jsonStatus/jsonResult envelope as the comment request.
	 */
	private void getDynamicDetail(int dynamicId) {
		RequestParams params = new RequestParams();
		params.put("dynamicId", dynamicId);
		params.put("userId", userId);
		HttpUtil.post("dynamic_detail", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						String jsonResult=response.getString("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						String userName = jsonObject.getString("userName");
						// This response names the avatar field "icon", whereas the comment
						// response uses "userIcon".
						String userIcon = jsonObject.getString("icon");
						String content = jsonObject.getString("content");
						String createTime = jsonObject.getString("createTime");
						int zanCount = jsonObject.getInt("zanCount");
						int commentCount = jsonObject.getInt("commentCount");
						int loveCount = jsonObject.getInt("loveCount");
						
						// Image names are appended in server order, and that order is the order
						// the grid shows.
						JSONArray iconArray=jsonObject.getJSONArray("iconList");
						for(int j=0;j<iconArray.length();j++){
							String icon = iconArray.getString(j);
							icons.add(icon);
						}
						tv_share_userName.setText(userName);
						tv_share_cotent.setText(content);
						tv_share_time.setText(createTime);
						tv_share_commentCount.setText(String.valueOf(commentCount));
						tv_share_zanCount.setText(String.valueOf(zanCount));
						tv_share_loveCount.setText(String.valueOf(loveCount));
						tv_share_userName.setText(userName);
						ImageLoader imageLoader = ImageLoader.getInstance();
						// Uses the same path as the header avatar but passes no display options.
						imageLoader.displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+userIcon, iv_share_userImg);
						GridViewAdapter gridviewAdapter = new GridViewAdapter(DynamicMessageInfoActivity.this, icons);
						gv_share_icon.setAdapter(gridviewAdapter);
						break;
					case 300:
						ToastUtil.toast(DynamicMessageInfoActivity.this, "获取失败，服务器错误！");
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
	
	/**
	 * Dispatches by view id. A send tap before the comment detail has loaded does nothing and
	 * gives no feedback.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			 if(fromUserId != -1){
				 sendLetter();
			 }
			break;
		case R.id.iv_messageInfo_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendLetter() {
		String message = et_message.getText().toString();
		// Only an empty string is rejected; text made of spaces is sent.
		if(message.isEmpty()){
			ToastUtil.toast(DynamicMessageInfoActivity.this, "亲，内容不能为空");
		}else{
			RequestParams params=new RequestParams();
			params.put("fromUserId", userId);
			params.put("toUserId", fromUserId);
			params.put("message", message);
			mProgressDialog.setMessage("亲，正在发送...");
			mProgressDialog.show();
			// The input is cleared before the result is known, so the typed text is gone even if
			// sending fails.
			et_message.setText("");
			HttpUtil.post("privateMessage_send", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int jsonStatus = response.getInt("jsonStatus");
						// Only statuses 200 and 300 dismiss the dialog; for any other value it
						// stays until its own timeout.
						switch (jsonStatus) {
						case 200:
							mProgressDialog.dismiss();
							ToastUtil.toast(DynamicMessageInfoActivity.this, "发送成功");
							break;
						case 300:
							mProgressDialog.dismiss();
							ToastUtil.toast(DynamicMessageInfoActivity.this, "发送失败，服务器错误！");
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						// Dismissed here too, so a malformed response does not leave the dialog
						// showing.
						mProgressDialog.dismiss();
						e.printStackTrace();
					}
				}
			});
		}
		
	}
}
