/*
 * Shows one circle's details and a paged list of its topics, and lets the user join the circle or
 * start a topic in it. onCreate reads the user id from shared preferences and the circle id from
 * intent extras, then builds the views and requests the circle detail and the first topic page.
 * The shared topic list is appended page by page as pages load, and cleared back to page 1 on
 * pull-to-refresh or when an update_topic broadcast arrives. The join button's label records
 * membership, and onClick branches on that label. The broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.TopicListViewAdapter;
import com.example.jibu.entity.Topic;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入圈子
 */
public class AddThisCircleActivity extends Activity implements
		XScrollView.IXScrollViewListener {

	/**
	 * Hosts the inflated content view and calls back onRefresh and onLoadMore on this activity.
	 */
	private XScrollView mScrollView;

	private SharedPreferences sharedPreferences; // SharedPreferences对象
	private int userId; // 用户ID
	private int circleId; // 圈子ID

	private TextView tv_circleName, tv_circleNews, tv_circle_class;
	private Button btn_addTopic, btn_addcircle;
	private ImageCircleView iv_circle;

	private ListView lv_circleTopic;
	private TopicListViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; topic pages are appended to it and it is cleared
	 * whenever loading restarts from page 1.
	 */
	private List<Topic> list = new ArrayList<Topic>();

	private Handler mHandler = new Handler();
	/**
	 * Number of the topic page last requested; starts at 1 and is advanced by geneItems.
	 */
	private int page = 1;
	private int mIndex = 0;
	private int mRefreshIndex = 0;

	// 广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the list and resets the page before reloading, so topics already shown are
			// not added a second time.
			if (intent.getAction().equals("update_topic.broadcast.action")) {
				list.clear();
				page = 1;
				getCircleTopic(page);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_add_this_circle);
			if (sharedPreferences == null) {
				sharedPreferences = this.getSharedPreferences("user_file_name",
						Context.MODE_PRIVATE);
			}
			// Yields -1 when no user id is stored, and that value is still sent in requests.
			userId = sharedPreferences.getInt("user_id", -1); // 获取登陆用户ID

			// The flag extra decides which extra holds the circle id; either lookup falls back to
			// -1.
			if (getIntent().getIntExtra("flag", -1) == Sign.ADVERTISEMENT) { // 接收搜索圈子的圈子ID
				circleId = getIntent().getIntExtra("objectId", -1);
			} else { // 接收我的圈子的圈子ID
				circleId = getIntent().getIntExtra("circleId", -1);
			}

			// setViews must run before the requests, because their callbacks write into the views
			// and the adapter it creates.
			setViews();
			getCircleDetail();
			getCircleTopic(page);
			addListener();

			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化
	 */
	private void setViews() {

		mScrollView = (XScrollView) findViewById(R.id.sv_thisCircle);
		tv_circle_class = (TextView) findViewById(R.id.tv_circle_class);
		btn_addcircle = (Button) findViewById(R.id.btn_addcircle);

		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);

		mScrollView.setRefreshTime(Tools.getTime());
		// The content is inflated without a parent and then handed to the scroll view through
		// setView.
		View content = LayoutInflater.from(this).inflate(
				R.layout.scrollview_addthiscircle_content, null);
		if (content != null) {
			tv_circleName = (TextView) content.findViewById(R.id.tv_circleName);
			tv_circleNews = (TextView) content.findViewById(R.id.tv_circleNews);
			iv_circle = (ImageCircleView) content.findViewById(R.id.iv_circle);
			lv_circleTopic = (ListView) content
					.findViewById(R.id.lv_circleTopic);

			adapter = new TopicListViewAdapter(this, list);
			lv_circleTopic.setAdapter(adapter);
			lv_circleTopic.setFocusable(false);
			lv_circleTopic.setFocusableInTouchMode(false);
		}
		mScrollView.setView(content);
	}

	/**
	 * 获取圈子细详情
	 */
	private void getCircleDetail() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("circleId", circleId);

		HttpUtil.post("circle_detail", params, new MyJsonHttpResponseHandler(
				this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// jsonResult holds a JSON string, so it is parsed a second time into an
					// object.
					String jsonResult = response.getString("jsonResult");
					JSONObject object = new JSONObject(jsonResult);

					object.getInt("id");
					String name = object.getString("name");
					String icon = object.getString("icon");
					String description = object.getString("description");
					boolean sign = object.getBoolean("sign");

					tv_circle_class.setText(name);
					ImageLoader.getInstance().displayImage(
							GlobalConsts.getServer() + "/app/upload/images/" + icon, iv_circle);
					tv_circleName.setText(name);
					tv_circleNews.setText(description);
					// The label stands for membership: "发起话题" when sign is true, "加入圈子" otherwise,
					// and onClick later compares against exactly these strings.
					if (sign) {
						btn_addcircle.setText("发起话题");
					} else {
						btn_addcircle.setText("加入圈子");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取该圈子所有的话题列表
	 */
	private void getCircleTopic(int page) {
		RequestParams params = new RequestParams();
		params.put("circleId", circleId);
		params.put("page", page);

		HttpUtil.post("circle_topicList", params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							String jsonResult = response
									.getString("jsonResult");
							JSONArray array = new JSONArray(jsonResult);
							
							// A page of fewer than 10 topics hides the load-more footer; for
							// example 7 results hide it and 10 keep it visible.
							if(array==null||array.length()<10){
								mScrollView.setXScrollViewVisibility(View.GONE);
							}else{
								mScrollView.setXScrollViewVisibility(View.VISIBLE);
							}
							
							// New topics are appended rather than replacing the list, so page 2
							// follows page 1.
							list.addAll(JSONPaser.parseCircleTopic(array));

							adapter.notifyDataSetChanged();
							// Recomputes the ListView height from its children after the data
							// changes, since the list sits inside the scroll view's content.
							ListViewUtil.setListViewHeightBasedOnChildren(lv_circleTopic);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Advances the page first, then requests that page, and the result is appended to the list.
	 */
	private void geneItems() {
		page++;
		getCircleTopic(page);
	}

	/**
	 * Stops both the refresh and the load-more indicators and stamps the current time as the
	 * refresh time.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// Runs after 2000 ms. onLoad follows the request call at once, so the indicators stop
		// before the asynchronous response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mIndex = (++mRefreshIndex);
				list.clear();
				page = 1;
				getCircleTopic(page);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 请求加载更多数据
				geneItems();
				onLoad();
			}
		}, 2000);

	}

	private void addListener() {

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back_circle_class: // 返回
			finish();
			break;

		case R.id.btn_addcircle: // 加入圈子或发起话题
			// Branches on the label set by the detail response or by the join result.
			if (btn_addcircle.getText().equals("加入圈子")) {
				addCircle();
			} else if (btn_addcircle.getText().equals("发起话题")) {
				Intent intent = new Intent(AddThisCircleActivity.this,
						PublishTopicActivity.class);
				// Passes this circle's id on to the topic publishing screen.
				intent.putExtra("circleId", circleId);
				startActivity(intent);
			}
			break;

		}
	}

	/**
	 * 加入圈子
	 */
	private void addCircle() {

		RequestParams params = new RequestParams();
		params.put("circleId", circleId);
		params.put("userId", userId);

		HttpUtil.post("circle_jion", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The status code picks the outcome: 200 means joined, 300 a server error and
					// 301 already a member. Any other code changes nothing.
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(AddThisCircleActivity.this, "加入成功");
						btn_addcircle.setText("发起话题");
						// 发送广播
						Intent intent = new Intent();
						// Tells any receivers of this action that the circle list has changed.
						intent.setAction("update_circlelist.broadcast.action");
						sendBroadcast(intent);
						break;
					case 300:
						ToastUtil.toast(AddThisCircleActivity.this, "加入失败，服务器错误！");
						break;
					case 301:
						ToastUtil.toast(AddThisCircleActivity.this, "您已加入圈子,请勿重复加入！");
						btn_addcircle.setText("发起话题");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("update_topic.broadcast.action");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * 注销广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}
}
