/*
 * Shows one event's detail screen: the event id comes from the launching intent and the user id
 * from stored preferences, then detail and paged comments are fetched over HTTP and bound to
 * views. The detail reply is copied into a Bundle and handed to the main-thread handler, which
 * stores startTime, endTime, type, status, isSign and isJoin in fields; isSignOrisjoin and
 * activitySign read those fields, so the sign-up button is only correct after a detail reply has
 * arrived. A successful sign-up broadcasts an action that this same screen listens for, which
 * triggers a fresh detail request. Comments are appended page by page, and pull-to-refresh or
 * posting a comment clears them and restarts at page 1.
 */
package com.example.jibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.ActivityAssessListViewAdapter;
import com.example.jibu.entity.ADInfo;
import com.example.jibu.entity.ActivityAssess;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.ImageCycleView;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情界面
 * 
 */
@SuppressWarnings("deprecation")
public class ActivityDetailActivity extends Activity implements
		View.OnClickListener, XScrollView.IXScrollViewListener {
	/**无轮播图时显示的默认图片*/
	private ImageView iv_activityDetail;
	/**活动名*/
	private TextView tv_title;
	/**报名参与按钮*/
	private Button btn_signUp;
	/**评论按钮、活动介绍按钮*/
	private Button btn_activityAssess,btn_activityInfo;
	/**活动时间*/
	private TextView tv_activitytime;
	/**截止时间*/
	private TextView tv_closingDate;
	/**活动成员数*/
	private TextView tv_Members;
	/**活动费用*/
	private TextView tv_Cost;
	/**活动地址*/
	private TextView tv_Address;
	/**活动成员布局*/
	private LinearLayout ll_avtivityMembers;
	/**活动评论Listview*/
	private ListView lv_activityAssess;
	/**评论Adapter*/
	private ActivityAssessListViewAdapter adapter;
	/**获取到的活动评论*/
	private List<ActivityAssess> list = new ArrayList<ActivityAssess>();
	/**用户信息存储*/
	private SharedPreferences sharedPreferences;
	/**用户Id*/
	private int userId;
	/**加载活动ProgressDialog*/
	private MyProgressDialog mProgressDialog;
	/**下拉刷新视图*/
	private XScrollView mScrollView;
	private Handler mHandler;
	
	/**
	 * Event id sent as "id" with every request; stays -1 when the intent carries no id.
	 */
	private int id;
	/**
	 * Start and end are kept as raw "yyyy-MM-dd HH:mm:ss" strings and parsed each time the join
	 * window is checked; name is set only by the detail reply and is passed on to the description
	 * screen.
	 */
	private String startTime,endTime,name;
	/**
	 * True when the user has already signed up, as reported by the detail reply.
	 */
	private boolean isSign;
	/**
	 * Join state from the detail reply: 0 means not joined yet, 1 means joined; isSignOrisjoin
	 * leaves the button unchanged for any other value.
	 */
	private int isJoin;
	private int start = 0;
	/**
	 * Page number for comments, starting at 1; load-more increments it, and refresh or a new
	 * comment resets it to 1.
	 */
	private int page=1;
	private static int refreshCnt = 0;
	/**
	 * Event kind: 0 is a sign-up event and 1 is a participation event, as read by isSignOrisjoin.
	 */
	private int type;
	/**
	 * Event state: 0 not started, 1 open, 2 ended; any other value leaves the button untouched.
	 */
	private int status;
    /**
     * Message codes for the handler; UPDATE_ACTIVITYDETAIL carries a Bundle and UPDATE_ASSESS
     * carries no data.
     */
    private static final int UPDATE_ACTIVITYDETAIL = 1;
    private static final int UPDATE_ASSESS = 2;
    private ImageCycleView mAdView;
    /**
     * The same list is cleared and refilled by initialize each time a detail reply arrives.
     */
    private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		try {
				if(sharedPreferences==null){
					// User data lives in the private "user_file_name" preferences; a missing
					// "user_id" reads back as -1.
					sharedPreferences = getSharedPreferences("user_file_name",MODE_PRIVATE);
				}
				userId = sharedPreferences.getInt("user_id", -1);
				// An advertisement click carries the event id under "objectId", while every other
				// entry point uses "id".
				if(getIntent().getIntExtra("flag", -1)==Sign.ADVERTISEMENT){
					id = getIntent().getIntExtra("objectId", -1);
				}else{
					id = getIntent().getIntExtra("id", -1);
				}
			setViews();
			// The dialog uses a 20000 ms timeout whose callback only shows a toast; the detail
			// handler and the error branches dismiss it.
			mProgressDialog = MyProgressDialog.createProgressDialog(
					ActivityDetailActivity.this, 20000,
					new MyProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(ProgressDialog dialog) {
							ToastUtil.toast(ActivityDetailActivity.this,
									"请求超时,请重试！");
						}
					});
			mProgressDialog.setMessage("正在加载数据...");
			mProgressDialog.show();
			// Detail is requested only when a user id is stored, because the request sends userId
			// along with the event id.
			if(userId!=-1){
			getActivityDetailData();
			}
			// Comments need only the event id, so they are loaded even when no user is stored.
			if(id!=-1){
			getActivityAllComment(page);
			}
			addListener();
			// The receiver registered here is unregistered in onDestroy.
			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The detail widgets live in a separately inflated content view that is handed to the scroll
	 * view, so they are looked up on that view and not on the activity layout.
	 */
	private void setViews() {
		mHandler = new Handler();
		mScrollView=(XScrollView) findViewById(R.id.sv_activityDetail);
		tv_title=(TextView) findViewById(R.id.tv_title);
		//设置允许下拉刷新
		mScrollView.setPullRefreshEnable(true);
		//设置允许上拉加载
		mScrollView.setPullLoadEnable(true);
		//当滚动到底部的时候，自动加载更多
		mScrollView.setAutoLoadEnable(true);
		//设置监听器
		mScrollView.setIXScrollViewListener(this);
		//显示刷新时间
		mScrollView.setRefreshTime(Tools.getTime());
		// Inflated without a parent; the scroll view receives it through setView.
		View view=LayoutInflater.from(this).inflate(R.layout.scrollview_activitydetail_content,null);
		if(view!=null){
			mAdView = (ImageCycleView)view.findViewById(R.id.ad_view);
			iv_activityDetail=(ImageView) view.findViewById(R.id.iv_activityDetail);
			btn_signUp=(Button) view.findViewById(R.id.btn_signUp);
			btn_signUp=(Button) view.findViewById(R.id.btn_signUp);
			btn_activityAssess=(Button) view.findViewById(R.id.btn_activityAssess);
			btn_activityInfo=(Button) view.findViewById(R.id.btn_activityInfo);
			tv_activitytime=(TextView) view.findViewById(R.id.tv_activitytime);
			tv_closingDate=(TextView) view.findViewById(R.id.tv_closingDate);
			tv_Members=(TextView) view.findViewById(R.id.tv_Members);
			tv_Cost=(TextView) view.findViewById(R.id.tv_Cost);
			tv_Address=(TextView) view.findViewById(R.id.tv_Address);
			ll_avtivityMembers=(LinearLayout) view.findViewById(R.id.ll_avtivityMembers);
			lv_activityAssess=(ListView) view.findViewById(R.id.lv_activityAssess);
			// The adapter holds this same list instance, and later code only mutates it in place
			// and calls notifyDataSetChanged, so the field must not be reassigned.
			adapter = new ActivityAssessListViewAdapter(ActivityDetailActivity.this, list);
			lv_activityAssess.setAdapter(adapter);
			// Keeps the list from taking focus while it sits inside the scroll container.
			lv_activityAssess.setFocusable(false);
			lv_activityAssess.setFocusableInTouchMode(false);
		}
		mScrollView.setView(view);
	}
	/**
	 * 给控件绑定监听器
	 */
	private void addListener() {
		btn_signUp.setOnClickListener(this);
		btn_activityAssess.setOnClickListener(this);
		btn_activityInfo.setOnClickListener(this);
		// Opens the members screen for this event; the detail reply sets this row clickable only
		// when memberCount is above 0.
		ll_avtivityMembers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_members = new Intent(ActivityDetailActivity.this,MembersActivity.class);
				intent_members.putExtra("flag",Sign.ACTIVITY_MEMBERS);
				intent_members.putExtra("activityId", id);
				startActivity(intent_members);
			}
		});
	}
	/**
	 * 轮播图
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		
		// Banner clicks are ignored.
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
		      // Loads each banner URL through Universal Image Loader using the "challenge" display
		      // options.
		      ImageLoader.getInstance().displayImage(imageURL,imageView,ImageLoaderOptionUtil.getImageDisplayOption("challenge"));
		}
	};
	/**
	 * 轮播图  数据初始化
	 * @param ivs
	 */
	private void initialize(String[]ivs) {
		// Cleared first so that a second detail reply, such as the one after sign-up, does not
		// duplicate the banners.
		infos.clear();
		for(int i=0;i<ivs.length;i++){
			ADInfo info = new ADInfo();
			// Each file name becomes a server image URL; for {"a.jpg","b.jpg"} this gives two
			// entries ending in "/app/upload/images/a.jpg" and "/app/upload/images/b.jpg", with
			// content "top-->0" and "top-->1".
			info.setUrl(GlobalConsts.getServer() + "/app/upload/images/"+ivs[i]);
			info.setContent("top-->" + i);
			infos.add(info);
		}
		mAdView.setImageResources(infos, mAdCycleViewListener);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activitydetail_back:// 返回键
			finish();
			break;
		case R.id.btn_activityInfo:	 //显示活动详情
			Intent intent = new Intent(this, ActivityDescriptionActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		case R.id.btn_signUp://我要报名或我要参与
			// The action is chosen by the button text that isSignOrisjoin or activitySign wrote,
			// so these strings must match those texts exactly; any other text does nothing.
			String bt=btn_signUp.getText().toString();
			if(bt.equals("我要报名")){
				activitySign();
			}else if(bt.equals("我要参与")){
				activityJoin();
			}
			break;
		case R.id.btn_activityAssess://我要评论
			// Builds a custom comment dialog; its two buttons are wired below and both close it.
			View c_layout = getLayoutInflater().inflate(R.layout.assess_dialog_custom, null);//自定义布局
			AlertDialog dialog = new AlertDialog.Builder(ActivityDetailActivity.this)
					.setView(c_layout).show();
			EditText et_activity_assess = (EditText)c_layout.findViewById(R.id.et_activity_assess);
			Button btn_publish = (Button)c_layout.findViewById(R.id.btn_publish);
			Button btn_cancel = (Button)c_layout.findViewById(R.id.btn_cancel);
			//发表评论
			btn_publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String comment = et_activity_assess.getText().toString();
					// Only a zero-length comment is rejected, so a comment of spaces alone is
					// still sent.
					if(comment.isEmpty()){
						ToastUtil.toast(ActivityDetailActivity.this, "您还没有填写内容");
					}else{
						addActivityComment(comment);
						// The dialog closes as soon as the request is issued, without waiting for
						// the reply.
						dialog.dismiss();
					}
				}
			});
			//取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;		
		default:
			break;
		}
		
	}
	   
    /**
     * 根据活动状态和用户的报名、参与情况设置按钮：
     * status为0 => 未开始，灰色不可点击
     * status为1 => 报名或参与中：
     * type=0 为报名活动，未报名时按键为 我要报名，可以点
     * type=1 为参与活动，已报名未参与时按键为 我要参与，在活动时间内可以点
     * status为2 => 已结束，灰色不可点击
     */
	@SuppressLint("SimpleDateFormat")
	private void isSignOrisjoin() {
		// Reads the fields set by the handler, so it must run after they are assigned.
		switch (status) {
		case 0:// 未开始
			btn_signUp.setText("未开始");
			btn_signUp.setClickable(false);
			btn_signUp.setBackgroundResource(R.drawable.share_pic00);
			break;
			case 1:// 在报名或参与
				switch (type) {
				case 0:// 报名
					if (isSign) {//判断是否已经报名
						btn_signUp.setText("已报名");
						btn_signUp.setClickable(false);
						btn_signUp.setBackgroundResource(R.drawable.share_pic00);
					} else {
						btn_signUp.setText("我要报名");
						btn_signUp.setClickable(true);
						btn_signUp.setBackgroundResource(R.drawable.share_pic2);
					}
					break;
				case 1:// 参与
					if (isSign) {
						switch (isJoin) {//判断是否已经参与
						case 0:
							btn_signUp.setText("我要参与");
							// The join window is strict on both ends: with start 10:00 and end
							// 12:00, 11:00 is clickable, while exactly 10:00 or 12:00 is not.
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date startDate = sdf.parse(startTime);
								Date endDate = sdf.parse(endTime);
								Date currentdate = new Date();
								if (currentdate.getTime() < endDate.getTime()&&currentdate.getTime()> startDate.getTime()) {
									btn_signUp.setClickable(true);
									btn_signUp.setBackgroundResource(R.drawable.share_pic2);
								} else {
									btn_signUp.setClickable(false);
									btn_signUp.setBackgroundResource(R.drawable.share_pic00);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							btn_signUp.setText("已参与");
							btn_signUp.setClickable(false);
							btn_signUp.setBackgroundResource(R.drawable.share_pic00);
							break;
						default:
							break;
						}
					} else {
						btn_signUp.setText("我要报名");
						btn_signUp.setClickable(true);
						btn_signUp.setBackgroundResource(R.drawable.share_pic2);
					}

					break;
				default:
					break;
				}
				break;
			case 2:// 结束
				btn_signUp.setText("已结束");
				btn_signUp.setClickable(false);
				btn_signUp.setBackgroundResource(R.drawable.share_pic00);
				break;
			}
	}
	/**
	 * 获取活动的所有评论
	 * @param page
	 */
	private void  getActivityAllComment(int page){
		// Posts the event id and the 1-based page number.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("page", page);
		HttpUtil.post("activity_queryAllComment", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						// jsonResult is a JSON array encoded as a string, so it is parsed a second
						// time.
						String jsonResult = response.getString("jsonResult");
						JSONArray array = new JSONArray(jsonResult);
						if(array!=null){
							// A page with fewer than 10 items hides the load-more footer; for
							// example, 7 comments mean GONE and exactly 10 means VISIBLE.
							if(array.length()<10){
								mScrollView.setXScrollViewVisibility(View.GONE);
							}else{
								mScrollView.setXScrollViewVisibility(View.VISIBLE);
							}
						}
						// Appends to the existing items; the refresh paths clear the list before
						// asking for page 1.
						list.addAll(JSONPaser.parseActivityAssess(array));
						adapter.notifyDataSetChanged();
						// Height is recomputed after each change because the list view sits inside
						// a scroll view.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_activityAssess);
						break;
					case 300:
						ToastUtil.toast(
								ActivityDetailActivity.this,
								"获取评论失败，服务器错误!");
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
	 * The page advances before the request, so the first load-more asks for page 2.
	 */
	private void getItems(){
		page++;
		getActivityAllComment(page);
	}

    /**
     * Ends both the refresh and load indicators and stamps the time; callers invoke it right after
     * issuing the request, not when the reply arrives.
     */
    private void onLoad() {
        mScrollView.stopRefresh();
        mScrollView.stopLoadMore();
        mScrollView.setRefreshTime(Tools.getTime());
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        // Runs after 2000 ms on the main-thread handler, then reloads comments from page 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // refreshCnt is static, so its count carries across instances of this screen.
                start = ++refreshCnt;
                list.clear();
                adapter.notifyDataSetChanged();
                page=1;
                getActivityAllComment(page);
                onLoad();
            }
        }, 2000);
    }
    //上拉加载
    @Override
    public void onLoadMore() {
        // Runs after 2000 ms, then fetches the next page and appends it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	getItems();
                onLoad();
            }
        }, 2000);
    }
	/**
	 * 初始化数据
	 */
	private Handler handler = new Handler() {
		// Messages arrive here on the main thread, so view updates from the HTTP callbacks pass
		// through this method.
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case UPDATE_ACTIVITYDETAIL:// 更新活动详情
					// The keys read here must match those written in getActivityDetailData.
					Bundle bundle= msg.getData();
					String iconsUrl=bundle.getString("icons");
					// 空字符串split后仍有一个元素，需单独处理
					String[] icons=iconsUrl.isEmpty() ? new String[0] : iconsUrl.split(",");
					// Copied into fields so that isSignOrisjoin and a later activitySign can read
					// them.
					startTime = bundle.getString("startTime");
					endTime=bundle.getString("endTime");
					type = bundle.getInt("type");
					status = bundle.getInt("status");
					isSign =bundle.getBoolean("isSign");
					isJoin = bundle.getInt("isJoin");
                    tv_activitytime.setText(Tools.getFormatDate1(startTime)+"至"+Tools.getFormatDate1(endTime));
                    String signEndTime=bundle.getString("signEndTime");
                    tv_closingDate.setText(Tools.getFormatDate1(signEndTime));
                    tv_Members.setText(String.valueOf(bundle.getInt("memberCount")));
                    tv_Cost.setText(String.valueOf(bundle.getDouble("price")));
                    tv_Address.setText(bundle.getString("address"));
                    // Called only after all state fields above have been assigned.
                    isSignOrisjoin();
                    if(icons.length==0){//判断是否有轮播图 没有显示默认图
                    	iv_activityDetail.setVisibility(View.VISIBLE);
                    	mAdView.setVisibility(View.GONE);
                    }else{
                    	iv_activityDetail.setVisibility(View.GONE);
                    	mAdView.setVisibility(View.VISIBLE);
                    	initialize(icons);
                    }
                    // The loading dialog closes only after the views have been filled.
                    mProgressDialog.dismiss();
					break;
				case UPDATE_ASSESS://刷新评论列表
					// Sent after a comment is posted; clears the list and reloads from page 1 so
					// the new comment appears.
					list.clear();
					adapter.notifyDataSetChanged();
					page=1;
					getActivityAllComment(page);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 从服务器获取活动详情信息
	 */
	private void getActivityDetailData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", id);
		requestParams.put("userId", userId);
		HttpUtil.post("activity_detail", requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								// jsonResult is a JSON object encoded as a string and is parsed a
								// second time.
								String jsonResult = (String) response.get("jsonResult");
								JSONObject object = new JSONObject(jsonResult);
								String iconsUrl=object.getString("icons");
								name = object.getString("name");
                                tv_title.setText(name);
								// These locals shadow the fields; the fields change only when the
								// handler processes the message.
								String startTime=object.getString("startTime");
								String endTime=object.getString("endTime");
								String signEndTime=object.getString("signEndTime");
								int memberCount=object.getInt("memberCount");
								int type=object.getInt("type");
								int status=object.getInt("status");
								double price =object.getDouble("price");
								String address=object.getString("address");
								boolean isSign=object.getBoolean("isSign");
								int isJoin=object.getInt("isJoin");
								// The members row reacts to clicks only when the event has at
								// least one member.
								ll_avtivityMembers.setClickable(memberCount > 0);
								Message message = handler.obtainMessage();
								message.what = UPDATE_ACTIVITYDETAIL;
								Bundle bundle = new Bundle();
								bundle.putString("icons", iconsUrl);
								bundle.putString("startTime", startTime);
								bundle.putString("endTime", endTime);
								bundle.putString("signEndTime", signEndTime);
								bundle.putString("address", address);
								bundle.putInt("memberCount", memberCount);
								bundle.putInt("type", type);
								bundle.putInt("status", status);
								bundle.putDouble("price", price);
								bundle.putBoolean("isSign", isSign);
								bundle.putInt("isJoin", isJoin);
								message.setData(bundle);
								// Hands the values to the main-thread handler instead of updating
								// every view here.
								handler.sendMessage(message);
								break;
							case 300:
								mProgressDialog.dismiss();
								ToastUtil.toast(ActivityDetailActivity.this,
										"获取详情失败，服务器错误!");

								break;
							// Status 301 means the event was not found, so the screen closes.
							case 301:
								mProgressDialog.dismiss();
								ToastUtil.toast(ActivityDetailActivity.this,
										"亲，不好意思，找不到该活动!");
								finish();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mProgressDialog.dismiss();
						}
					}
				});
	}
	/**
	 * 用户参与公开活动
	 */
	private void activityJoin() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		HttpUtil.post("activity_join", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							// On success the button is updated locally with no new detail request.
							case 200:
								ToastUtil.toast(ActivityDetailActivity.this, "参与成功");
								btn_signUp.setText("已参与");
								btn_signUp.setClickable(false);
								btn_signUp.setBackgroundResource(R.drawable.share_pic00);
								break;
							case 300:
								ToastUtil.toast(
										ActivityDetailActivity.this,
										"参与失败，服务器错误!");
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
	 * 用户报名活动
	 */
	private void activitySign() {
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("userId", userId);
		HttpUtil.post("activity_sign", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200://判断报名参与  判断活动到时间是否可点击
								ToastUtil.toast(ActivityDetailActivity.this, "报名成功");
								//用广播通知重新获取活动详情
								Intent intent = new Intent("activity_sign.broadcast.action");
								sendBroadcast(intent);
								// The immediate update uses type, startTime and endTime from the
								// last detail reply.
								if(type==0){
									btn_signUp.setText("已报名");
									btn_signUp.setClickable(false);
									btn_signUp.setBackgroundResource(R.drawable.share_pic00);
								}else if(type==1){
									btn_signUp.setText("我要参与");
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date startDate=sdf.parse(startTime);
									Date endDate = sdf.parse(endTime);
									Date currentdate = new Date();
									// Unlike isSignOrisjoin, this check includes both ends, so
									// exactly 10:00 with start 10:00 is clickable.
									if(currentdate.getTime()<=endDate.getTime()&&currentdate.getTime()>=startDate.getTime()){
										btn_signUp.setClickable(true);
										btn_signUp.setBackgroundResource(R.drawable.share_pic2);
									}else{
										btn_signUp.setClickable(false);
										btn_signUp.setBackgroundResource(R.drawable.share_pic00);
									}
								}
								break;
							case 300:
								ToastUtil.toast(
										ActivityDetailActivity.this,
										"报名失败，服务器错误！");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * 发表评论给活动
	 */
	private void addActivityComment(String comment) {
		// Reuses the loading dialog with a new message; both reply codes and a parse failure
		// dismiss it.
		mProgressDialog.setMessage("正在发表...");
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("comment", comment);//评论的内容
		HttpUtil.post("activity_addComment", params,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								ToastUtil.toast(ActivityDetailActivity.this, "评论成功");
								// The list is reloaded through the handler as UPDATE_ASSESS.
								handler.sendEmptyMessage(UPDATE_ASSESS);
								mProgressDialog.dismiss();
								break;
							case 300:
								ToastUtil.toast(
										ActivityDetailActivity.this,
										"评论失败，服务器错误！");
								mProgressDialog.dismiss();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mProgressDialog.dismiss();
						} 
					}
				});
	}
    /**
	 * 注册广播
	 */
	public void registerBroadcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        // Listens only for the sign-up action sent by activitySign.
        myIntentFilter.addAction("activity_sign.broadcast.action");//报名成功
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("activity_sign.broadcast.action")){
            	// Detail is requested again only when a user id is stored.
            	if(userId!=-1){
            	getActivityDetailData();
            	}
            }
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		// Banner cycling starts whenever the screen comes to the foreground.
		mAdView.startImageCycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls pushImageCycle on leaving the foreground, paired with startImageCycle in onResume.
		mAdView.pushImageCycle();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		mAdView.pushImageCycle();
	}

}
