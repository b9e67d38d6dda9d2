/*
 * Shows a user's profile summary (scores, dynamic count, medals, walking, running and riding
 * totals, and joined circles) either for the logged-in user or for another user whose id comes in
 * the intent. onCreate reads the stored own id and the intent id, builds the views, shows a
 * loading dialog and then posts both ids to user_overView. The response handler fills every view
 * and sends the scores and name to a Handler, which stores them in fields that onClick later
 * reads. Comparing the two ids decides whether the follow and message buttons appear or the score
 * rows become clickable. A registered broadcast reloads the data, and onDestroy unregisters it.
 */
package com.example.jibu.activity;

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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.MyCircleListAdapter;
import com.example.jibu.entity.MedalList;
import com.example.jibu.entity.MyCircleList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOverViewActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_totalScore,rl_currentScore,rl_dynamic,rl_userMedal;
	private TextView tv_totalRunKm,tv_nearWeekRunKm,tv_totalRidingKm,tv_nearWeekRidingKm,tv_account,tv_medalCount;
	private TextView tv_user_totalScore,tv_user_currentScore,tv_user_dynamic,tv_accountId;
	/**
	 * Set only through handler after a successful load and 0 until then, so tapping a score row
	 * before the response passes 0 for both scores.
	 */
	private int totalScore,currentScore;
	private LinearLayout ll_userMedal,linearLayout_btn;	//用户的勋章
	private ImageCircleView iv_userImg;
	private ListView lv_myCircle;
	private TextView tv_userName;
	private TextView tv_totalWalkStep;
	private TextView tv_bestStepDay;
	private Button btn_editData,btn_addFocus,btn_sendLetter;
	private SharedPreferences sharedPreferences;
	private int userId;	//当前用户的UID
	/**
	 * -1 when the intent carries no userId, and then onCreate makes no request.
	 */
	private int userID;	//非本人操作时的id
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity,
	 * the main thread; handleMessage runs after onSuccess returns, not inside it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			totalScore = bundle.getInt("totalScore");
			currentScore = bundle.getInt("currentScore");
			toUserName = bundle.getString("toUserName");
		};
		
	};
	private ScrollView scrollView1 ;
	private MyProgressDialog mProgressDialog;
	private String toUserName;	//查看的用户昵称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_over_view);

		if (sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences(
					"user_file_name", Context.MODE_PRIVATE);
		}
		// Both ids default to -1 and are compared inside setViews, so both must be read before
		// setViews runs.
		userId = sharedPreferences.getInt("user_id", -1);
		userID = getIntent().getIntExtra("userId",-1);

		// setViews also creates and shows the loading dialog, so it must run before
		// getUserOverView, whose response handler dismisses it.
		setViews();
		if (userID != -1) {
			getUserOverView(userID,userId);
		}

		// Stays registered for the life of the activity and must stay paired with the
		// unregisterReceiver call in onDestroy.
		registerBroadcastReceiver();
	}

	/*
	 * 控件初始化
	 */
	private void setViews() {
		lv_myCircle = (ListView) findViewById(R.id.lv_myCircle);
		iv_userImg = (ImageCircleView) findViewById(R.id.iv_userImg);
		tv_user_dynamic = (TextView) findViewById(R.id.tv_user_dynamic);
		tv_user_totalScore = (TextView) findViewById(R.id.tv_user_totalScore);
		tv_user_currentScore = (TextView) findViewById(R.id.tv_user_currentScore);
		btn_editData = (Button) findViewById(R.id.btn_editData);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_accountId = (TextView) findViewById(R.id.tv_accountId);
		tv_totalWalkStep = (TextView) findViewById(R.id.tv_totalWalkStep);
		tv_bestStepDay = (TextView) findViewById(R.id.tv_bestStepDay);
		
		tv_totalRunKm = (TextView) findViewById(R.id.tv_totalRunKm);
		tv_nearWeekRunKm = (TextView) findViewById(R.id.tv_nearWeekRunKm);
		tv_totalRidingKm = (TextView) findViewById(R.id.tv_totalRidingKm);
		tv_nearWeekRidingKm = (TextView) findViewById(R.id.tv_nearWeekRidingKm);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_medalCount = (TextView) findViewById(R.id.tv_medalCount);
		//用户的勋章
		rl_userMedal = (RelativeLayout) findViewById(R.id.rl_userMedal);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		linearLayout_btn = (LinearLayout) findViewById(R.id.linearLayout_btn);
		btn_addFocus = (Button) findViewById(R.id.btn_addFocus);
		btn_sendLetter = (Button) findViewById(R.id.btn_sendLetter);
		
		rl_totalScore = (RelativeLayout) findViewById(R.id.rl_totalScore);
		rl_currentScore = (RelativeLayout) findViewById(R.id.rl_currentScore);
		rl_dynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
		//判断用户是自己还是他人
		if (userId != userID) {
			linearLayout_btn.setVisibility(View.VISIBLE);
			btn_editData.setText("");
		}else {
			//设置监听事件
			addListener();
		}
		
		//加载框
		mProgressDialog = MyProgressDialog.createProgressDialog(this,
				60000L, new MyProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(ProgressDialog dialog) {
						ToastUtil.toast(UserOverViewActivity.this, "请求超时,请重试！");
					}
				});
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.show();
	}


	/**
	 * Sends the viewed id as id and the own id as userId. jsonStatus 200 fills the screen, 300
	 * closes the dialog and shows a failure toast, and any other status only closes the dialog.
	 * The broadcast receiver also calls this to refresh.
	 */
	private void getUserOverView(int id ,int userId) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		HttpUtil.post("user_overView", params,
				new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Every key is read before any view changes, so a missing or mistyped key
					// throws JSONException first and leaves the screen and the dialog as they
					// were.
					switch (response.getInt("jsonStatus")) {
					case 200:
						//获取本人中心详情
						String jsonResult = response.getString("jsonResult");
						JSONObject object = new JSONObject(jsonResult);
						object.getInt("id");
						String name = object.getString("name");
						String account = object.getString("account");
						String icon = object.getString("icon");
						
						int totalScore = object.getInt("totalScore");
						//当前积分Score，这个单词名有歧义，实际上是当前积分
						int currentScore = object.getInt("score");
						int dynamicCount = object.getInt("dynamicCount");
						
						//勋章
						List<MedalList> medalList = JSONPaser.parseMedalList(object.getJSONArray("medalList"));
						//走路信息
						int totalWalkStep = object.getInt("totalWalkStep");
						int bestStepDay = object.getInt("bestStepDay");
						//跑步信息
						int totalRunKm = object.getInt("totalRunKm");
						int nearWeekRunKm = object.getInt("nearWeekRunKm");
						//骑行信息
						int totalRidingKm = object.getInt("totalRidingKm");
						int nearWeekRidingKm = object.getInt("nearWeekRidingKm");
						//是否关注
						boolean attentionSign = object.getBoolean("attentionSign");
						//俱乐部
						List<MyCircleList> myCircleList = JSONPaser.parseMyCircleList(object.getJSONArray("myCircleList"));

						rl_userMedal.setVisibility(View.VISIBLE);
						tv_userName.setText(name);
						// The avatar URL is the server address plus /hirun/upload/images/ plus the
						// icon name, the same pattern used for the medal icons.
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+icon,iv_userImg);
						tv_accountId.setText("积步ID："+account);
						tv_user_totalScore.setText(String.valueOf(totalScore));
						tv_user_currentScore.setText(String.valueOf(currentScore));
						tv_user_dynamic.setText(String.valueOf(dynamicCount));
						//用户勋章
						setViewPagerIndicator(medalList);

						tv_totalWalkStep.setText(totalWalkStep+"步");
						tv_bestStepDay.setText(bestStepDay+"步");
						tv_totalRunKm.setText(totalRunKm+"公里");
						tv_nearWeekRunKm.setText(nearWeekRunKm+"公里");
						tv_totalRidingKm.setText(totalRidingKm+"公里");
						tv_nearWeekRidingKm.setText(nearWeekRidingKm+"公里");
						tv_account.setText(account);
						// Example: three parsed medals give the label "勋章X3".
						tv_medalCount.setText("勋章X" + medalList.size());

						//适配器俱乐部
						MyCircleListAdapter adapter = new MyCircleListAdapter(UserOverViewActivity.this,myCircleList);
						lv_myCircle.setAdapter(adapter);
						lv_myCircle.setFocusable(false);
						
						//关注
						if (attentionSign) {
							btn_addFocus.setText("已关注");
						}
						
						//设适配器后的lv调用重新矫正高度ListViewUtil
						ListViewUtil.setListViewHeightBasedOnChildren(lv_myCircle);
						//关闭加载对话框
						mProgressDialog.dismiss();
						//滑动到头部
						scrollView1.smoothScrollTo(0, 5);

						//获取当前积分与总积分，用于跳转
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("totalScore", totalScore);
						bundle.putInt("currentScore", currentScore);
						bundle.putString("toUserName", name);
						message.setData(bundle);
						handler.sendMessage(message);
						break;
					case 300:
						mProgressDialog.dismiss();
						ToastUtil.toast(UserOverViewActivity.this, "获取个人信息失败，请稍后再试！");
						break;

					default:
						mProgressDialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 设置勋章
	 */
	private void setViewPagerIndicator(List<MedalList> medalList) {
		// The row is cleared first so that a reload from the broadcast does not append a second
		// set of icons.
		ll_userMedal = (LinearLayout) findViewById(R.id.ll_userMedal);
		ll_userMedal.removeAllViews();
        // i runs from 1 to size and indexes i-1, so an empty list adds nothing. Each medal gets a
        // centered 60x60 pixel ImageView with a 20 pixel left margin, since LayoutParams sizes are
        // in pixels.
        for(int i = 1 ;i<=medalList.size();i++) {
    		ImageView imageView = new ImageView(this);
    		String icon = medalList.get(i-1).getIcon();
    		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+icon,imageView);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, 60);
    		layoutParams.gravity=Gravity.CENTER;
    		layoutParams.leftMargin = 20;
    		imageView.setLayoutParams(layoutParams);
    		ll_userMedal.addView(imageView);
    	}
	}
	
	/**
	 * Called only for the own profile, so the score and dynamic rows do not respond when viewing
	 * someone else.
	 */
	private void addListener() {
		rl_totalScore.setOnClickListener(this);
		rl_currentScore.setOnClickListener(this);
		rl_dynamic.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userOver_back:
			this.finish();
			break;
		case R.id.btn_editData:
			startActivity(new Intent(UserOverViewActivity.this, PersonalDataActivity.class));
			break;
		//显示个人积分详情界面
		case R.id.rl_totalScore:
			Intent totalIntent = new Intent(UserOverViewActivity.this,ScoreDetailActivity.class);
			// The two score rows differ only in flag, "0" here and "1" for the current-score row;
			// both pass both scores.
			totalIntent.putExtra("flag", "0");
			totalIntent.putExtra("totalScore", totalScore);
			totalIntent.putExtra("currentScore", currentScore);
			startActivity(totalIntent);
			break;
		case R.id.rl_currentScore:
			Intent currentIntent = new Intent(UserOverViewActivity.this,ScoreDetailActivity.class);
			currentIntent.putExtra("flag", "1");
			currentIntent.putExtra("totalScore", totalScore);
			currentIntent.putExtra("currentScore", currentScore);
			startActivity(currentIntent);
			break;
		case R.id.rl_dynamic:
			startActivity(new Intent(UserOverViewActivity.this,MyDynamicActivity.class));
			break;
		//添加关注
		case R.id.btn_addFocus:
			// The button text carries the follow state: "添加关注" sends notice_add, "已关注" sends
			// notice_cancel, and any other text does nothing. Each request's 200 branch flips the
			// text.
			if (btn_addFocus.getText().equals("添加关注")) {
				addFocus();
			}else if (btn_addFocus.getText().equals("已关注")) {
				cancelFocus();
			}
			break;
		//发送私信
		case R.id.btn_sendLetter:
			Intent letterIntent = new Intent(UserOverViewActivity.this,SendPrivateLetterActivity.class);
			// userID comes from the intent, and toUserName stays null until the first load has
			// passed through the handler.
			letterIntent.putExtra("toUserId", userID);
			letterIntent.putExtra("toUserName", toUserName);
			startActivity(letterIntent);
			break;

		default:
			break;
		}
		
	}

	/*
	 * 添加关注
	 */
	private void addFocus() {
		// Sends the own id as userId and the viewed user as noticeUserId. Status 301 means already
		// followed and leaves the button text unchanged.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("noticeUserId", userID);
		HttpUtil.post("notice_add", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(UserOverViewActivity.this, "关注成功");
						btn_addFocus.setText("已关注");
						break;
					case 300:
						ToastUtil.toast(UserOverViewActivity.this, "关注失败，服务器错误！");
						break;
					case 301:
						ToastUtil.toast(UserOverViewActivity.this, "亲，您已关注她(他)了！");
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
	
	/*
	 * 取消关注
	 */
	private void cancelFocus() {
		// Uses the same parameters as addFocus against notice_cancel. Only 200 resets the text, so
		// a failed cancel keeps the button in its followed state.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("noticeUserId", userID);
		HttpUtil.post("notice_cancel", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(UserOverViewActivity.this, "取消关注成功");
						btn_addFocus.setText("添加关注");
						break;	
					case 300:
						ToastUtil.toast(UserOverViewActivity.this, "取消关注失败，服务器错误！");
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
	
	/*
	 * 注册广播接收者
	 */
	private void registerBroadcastReceiver()  {
		IntentFilter myIntentFilter = new IntentFilter();
		// This action string must match the check in onReceive.
		myIntentFilter.addAction("update.me.broadcast.action");
		registerReceiver(mBroadcastReceiver, myIntentFilter);		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		//收到更新广播后重新加载
		@Override
		public void onReceive(Context context, Intent intent) {       
			// The reload reuses the ids read in onCreate and does not show the loading dialog
			// again.
			if(intent.getAction().equals("update.me.broadcast.action")){
				getUserOverView(userID,userId);
			}
		}
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

}
