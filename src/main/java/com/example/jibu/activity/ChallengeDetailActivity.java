/*
 * Shows one challenge's details: it reads the challenge id and stored user id, posts them to the
 * "challenge_detail" endpoint, and updates the time, member-count, image carousel and sign-up
 * button from the reply. The network callback only parses the reply and posts a Message, and the
 * handler applies it to the views before dismissing the loading dialog. Tapping the sign-up button
 * posts to "challenge_sign". On success it marks the button signed and sends the
 * "challenge_sign.broadcast.action" broadcast. This activity's own receiver catches that broadcast
 * and reloads the details.
 */
package com.example.jibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ADInfo;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.ImageCycleView;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDetailActivity extends Activity {

	/**
	 * Message code the detail callback sends and the handler checks.
	 */
	private static final int UPDATE_CHALLENGEDETAIL = 1;
	private String startTime;
	private String endTime;
	private int memberCount;
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private TextView tv_challengetime;
	private TextView tv_Endtime;
	private TextView tv_challengeMember;
	private Button btn_challenge;
	private ImageCycleView mAdView;
	private MyProgressDialog mProgressDialog;
	private boolean isSign;
	/**
	 * Challenge id from the launching Intent, or -1 when the expected extra is absent.
	 */
	private int id;
	/**
	 * Stored user id, or -1 when none is saved; the broadcast receiver skips reloading in that
	 * case.
	 */
	private int userId;
	/**
	 * Server challenge state: 0 and 2 lock the button, 1 lets it depend on isSign, and any other
	 * value leaves the button as it was.
	 */
	private int status;
	private ImageView iv_challengeDetail;
	private LinearLayout ll_challengeMembers;
	private SharedPreferences sharedPreferences;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Receives the values the detail request parsed, sent with the message's Bundle, and
		// applies them to the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHALLENGEDETAIL:
				Bundle bundle = msg.getData();
				String iconsUrl = bundle.getString("icons");
				String[] icons = iconsUrl.split(",");
				startTime = bundle.getString("startTime");
				endTime = bundle.getString("endTime");
				isSign = bundle.getBoolean("isSign");
				memberCount = bundle.getInt("memberCount");
				status = bundle.getInt("status");
				switch (status) {
				case 0:
					btn_challenge.setText("未开始");
					btn_challenge.setClickable(false);
					btn_challenge.setBackgroundResource(R.drawable.share_pic00);
					break;
				case 1:
					isSign(isSign);
					break;
				case 2:
					btn_challenge.setText("已结束");
					btn_challenge.setClickable(false);
					btn_challenge.setBackgroundResource(R.drawable.share_pic00);
					break;
				}
				tv_challengetime.setText(Tools.getFormatDate1(startTime) + "至"
						+ Tools.getFormatDate1(endTime));
				tv_Endtime.setText(Tools.getFormatDate1(endTime));
				tv_challengeMember.setText(memberCount + "人");
				// An empty icon list splits into a single empty entry
				if (iconsUrl.isEmpty() || icons.length == 0) {
					iv_challengeDetail.setVisibility(View.VISIBLE);
					mAdView.setVisibility(View.GONE);
				} else {
					iv_challengeDetail.setVisibility(View.GONE);
					mAdView.setVisibility(View.VISIBLE);
					initialize(icons);
				}
				// Closes the loading dialog only after every view is filled.
				mProgressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_challenge_detail);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user_file_name",
						MODE_PRIVATE);
			}
			// Both user_id here and the challenge id below are sent with each request.
			userId = sharedPreferences.getInt("user_id", -1);
			int flag = getIntent().getIntExtra("flag", -1);
			// Advertisement launches carry the challenge id as "objectId"; every other launch uses
			// "id".
			if (flag == Sign.ADVERTISEMENT) {
				id = getIntent().getIntExtra("objectId", -1);
			} else {
				id = getIntent().getIntExtra("id", -1);
			}
			// 20000 is passed as the timeout; when it fires, the listener only shows a retry
			// toast.
			mProgressDialog = MyProgressDialog.createProgressDialog(this,
					20000, new MyProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(ProgressDialog dialog) {
							ToastUtil.toast(ChallengeDetailActivity.this,
									"请求超时,请重试！");
						}
					});
			mProgressDialog.setMessage("正在加载数据...");
			mProgressDialog.show();
			// setViews must run before getChallengeDetailData, because the response callback
			// touches ll_challengeMembers and the handler touches the other views.
			setViews();
			getChallengeDetailData();
			addListener();
			// Registered here and unregistered in onDestroy, so the two must stay paired.
			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		tv_challengetime = (TextView) findViewById(R.id.tv_challengetime);
		tv_Endtime = (TextView) findViewById(R.id.tv_Endtime);
		tv_challengeMember = (TextView) findViewById(R.id.tv_challengeMember);
		btn_challenge = (Button) findViewById(R.id.btn_challenge);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		iv_challengeDetail = (ImageView) findViewById(R.id.iv_challengeDetail);
		ll_challengeMembers = (LinearLayout) findViewById(R.id.ll_challengeMembers);
	}

	private void addListener() {
		// The detail response later sets this row clickable only when memberCount > 0.
		ll_challengeMembers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChallengeDetailActivity.this,
						MembersActivity.class);
				intent.putExtra("flag", Sign.CHALLENGE_MEMBERS);
				intent.putExtra("challengeId", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id: back finishes, the detail button opens the description
	 * for this id, and the challenge button starts the sign-up request.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_challengedetail_back:
			finish();
			break;
		case R.id.btn_challenge_detail:
			Intent intent = new Intent(this,
					ChallengeDescriptionActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.btn_challenge:
			challengeSign();
			break;
		}
	}

	/**
	 * Replaces the carousel contents on each call. Each file name is prefixed with the server's
	 * image upload path, and the entries are labelled by index.
	 */
	private void initialize(String[] icons) {
		infos.clear();
		for (int i = 0; i < icons.length; i++) {
			ADInfo info = new ADInfo();
			info.setUrl(GlobalConsts.getServer() + "/hirun/upload/images/" + icons[i]);
			info.setContent("top-->" + i);
			infos.add(info);
		}
		mAdView.setImageResources(infos, mAdCycleViewListener);
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		// Image taps do nothing.
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Loads the image with the Universal Image Loader singleton, using the "challenge"
			// display options.
			ImageLoader.getInstance()
					.displayImage(imageURL, imageView,
							ImageLoaderOptionUtil.getImageDisplayOption("challenge"));
		}
	};

	private void isSign(boolean isSign) {
		// A signed-up user gets a locked, grey-style button; otherwise the button becomes
		// clickable and uses the active background.
		if (isSign) {
			btn_challenge.setText("已报名");
			btn_challenge.setClickable(false);
			btn_challenge.setBackgroundResource(R.drawable.share_pic00);
		} else {
			btn_challenge.setText("我要挑战");
			btn_challenge.setClickable(true);
			btn_challenge.setBackgroundResource(R.drawable.share_pic2);
		}
	}

	private void getChallengeDetailData() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		HttpUtil.post("challenge_detail", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// jsonStatus 200 carries data, while 300 dismisses the dialog with an
							// error toast; any other code leaves the dialog showing.
							switch (response.getInt("jsonStatus")) {
							case 200:// 成功
								// jsonResult arrives as a string that holds JSON, so it is parsed
								// a second time.
								String result = (String) response
										.get("jsonResult");
								JSONObject object = new JSONObject(result);
								String iconsUrl = object.getString("icons");
								String startTime = object.getString("startTime");
								String endTime = object.getString("endTime");
								int memberCount = object.getInt("memberCount");
								int status = object.getInt("status");
								boolean isSign = object.getBoolean("isSign");
								// Set here in the callback, while the remaining view updates go
								// through the handler.
								ll_challengeMembers.setClickable(memberCount > 0);
								Message message = handler.obtainMessage();
								message.what = UPDATE_CHALLENGEDETAIL;
								Bundle bundle = new Bundle();
								bundle.putString("icons", iconsUrl);
								bundle.putString("startTime", startTime);
								bundle.putString("endTime", endTime);
								bundle.putInt("memberCount", memberCount);
								bundle.putInt("status", status);
								bundle.putBoolean("isSign", isSign);
								message.setData(bundle);
								handler.sendMessage(message);
								break;
							case 300:// 失败
								mProgressDialog.dismiss();
								ToastUtil.toast(ChallengeDetailActivity.this,
										"获取失败，服务器错误!");
								break;
							}
						} catch (JSONException e) {
							// A malformed reply still closes the loading dialog.
							mProgressDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
	}

	private void challengeSign() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		// No loading dialog is shown for sign-up; only toasts and the button report the outcome.
		HttpUtil.post("challenge_sign", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:// 成功
								ToastUtil.toast(ChallengeDetailActivity.this,
										"报名成功");
								btn_challenge.setText("已报名");
								btn_challenge.setClickable(false);
								btn_challenge
										.setBackgroundResource(R.drawable.share_pic00);
								// This activity's own receiver handles the broadcast and refetches
								// the details, so the member count and button are refreshed from
								// the server.
								Intent intent = new Intent(
										"challenge_sign.broadcast.action");
								sendBroadcast(intent);
								break;
							case 300:// 失败
								ToastUtil.toast(ChallengeDetailActivity.this,
										"报名失败，服务器错误!");
								break;
							case 301:// 失败
								ToastUtil.toast(ChallengeDetailActivity.this,
										"错误，无法识别的积步类型!");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the sign-up action is registered, but the check keeps other actions from
			// triggering a reload.
			if (action.equals("challenge_sign.broadcast.action")) {
				if (userId != -1) {
					getChallengeDetailData();
				}
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("challenge_sign.broadcast.action");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cycling runs only while the activity is in the foreground and is paused again in onPause
		// and onDestroy.
		mAdView.startImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdView.pushImageCycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mAdView.pushImageCycle();
	}
}
