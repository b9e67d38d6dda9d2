/*
 * Shows the circles the current user has joined, in a pull-to-refresh scroll view, with an
 * advertisement carousel above them. onCreate reads the stored user id, builds the views, requests
 * the ads, wires the listeners, loads page 1 of the circles only when an id is stored, and
 * registers a receiver that reloads the list on request. Refresh and the update broadcast both
 * clear the shared list and reset the page to 1, while load-more moves to the next page and
 * appends. Tapping an ad opens a target chosen by the ad's reference type. The carousel starts in
 * onResume and is paused in onPause and onDestroy, where the receiver is also unregistered.
 */
package com.example.jibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.CircleListViewAdapter;
import com.example.jibu.entity.ADInfo;
import com.example.jibu.entity.Advertisement;
import com.example.jibu.entity.Circle;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.ImageCycleView;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：圈子页面
 */
public class CircleActivity extends Activity implements
		XScrollView.IXScrollViewListener, View.OnClickListener {
	private static final int UPDATE_MYCIRCLELIST = 1;

	private ImageView iv_circle_back;
	// 圈子列表
	private ListView lv_circle;
	// 我的圈子listview适配器
	private CircleListViewAdapter adapter;
	// 热门话题按钮
	private ImageView iv_hot_topic;
	// 加入更多圈子按钮
	private ImageView iv_add_circle;
	// 创建圈子按钮
	private ImageView iv_create_circle;
	// 没有广告时显示的图片
	private ImageView iv_circle;
	// 广告条
	private ImageCycleView mAdView;
	/**
	 * Backing list of the adapter. It is only cleared or appended to in place, never reassigned,
	 * so the adapter built in setViews keeps showing it.
	 */
	private List<Circle> list = new ArrayList<Circle>();
	/**
	 * Replaced by the parsed ads on each successful reply. The carousel click listener indexes it
	 * by carousel position.
	 */
	private List<Advertisement> advertisementlist = new ArrayList<Advertisement>();
	// 滑动控件
	private XScrollView mScrollView;
	private Handler mHandler = new Handler();
	/**
	 * Page number sent to circle_myList. It is reset to 1 by refresh and by the broadcast, and
	 * raised by geneItems.
	 */
	private int page = 1;// 默认为第一页
	private int mIndex = 0;
	private int mRefreshIndex = 0;
	/**
	 * Filled by initialize with one ADInfo per ad and handed to the carousel.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private int userId;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_circle);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
			}
			// A stored id of -1, or no stored id, means no circle list is requested below.
			userId = sharedPreferences.getInt("user_id", -1);
			// Must run before getAdvertisement and addListener, because the views they touch are
			// only found inside setViews.
			setViews();
			getAdvertisement();
			addListener();
			if (userId != -1) {
				getMyCircleList(page);
			}

			// Pairs with unregisterReceiver in onDestroy.
			registerBroadcastReceiver();
		} catch (Exception e) {
			// Any failure during setup is only printed, and the activity stays open.
			e.printStackTrace();
		}

	}

	/**
	 * Inflates the scrollable content separately and hands it to XScrollView via setView. The
	 * list, the buttons and the carousel are looked up inside that inflated view, not in the
	 * activity layout.
	 */
	private void setViews() {
		mScrollView = (XScrollView) findViewById(R.id.sv_circle);
		iv_circle_back = (ImageView) findViewById(R.id.iv_circle_back);

		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());

		View v = LayoutInflater.from(this).inflate(
				R.layout.scrollview_circle_content, null);
		if (v != null) {
			mAdView = (ImageCycleView) v.findViewById(R.id.ad_view);
			iv_circle = (ImageView) v.findViewById(R.id.iv_circle);
			lv_circle = (ListView) v.findViewById(R.id.lv_circle);
			iv_hot_topic = (ImageView) v.findViewById(R.id.iv_hot_topic);
			iv_add_circle = (ImageView) v.findViewById(R.id.iv_add_circle);
			iv_create_circle = (ImageView) v.findViewById(R.id.iv_create_circle);
			// 设置圈子适配器的样式为在“圈子”这个界面中的样式
			adapter = new CircleListViewAdapter(this, list, 1);
			lv_circle.setAdapter(adapter);

			// Keeps the nested list from taking focus away from the enclosing scroll view.
			lv_circle.setFocusable(false);
			lv_circle.setFocusableInTouchMode(false);
		}
		mScrollView.setView(v);
	}

	/**
	 * 
	 *描述： 获取广告
	 */
	private void getAdvertisement() {
		RequestParams params = new RequestParams();
		// The request carries locationId 2 to advertisement_list.
		params.put("locationId", 2);
		HttpUtil.post("advertisement_list", params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The reply's jsonResult is a string holding a JSON array. Status 300
							// shows a toast, and any other status is ignored.
							switch (response.getInt("jsonStatus")) {
							case 200:
								String jsonResult = (String) response
										.get("jsonResult");
								JSONArray json = new JSONArray(jsonResult);
								advertisementlist = JSONPaser
										.parseAdvertisement(json);
								// With no ads, the placeholder image replaces the carousel.
								if (advertisementlist.size() == 0) {
									iv_circle.setVisibility(View.VISIBLE);
									mAdView.setVisibility(View.GONE);
								} else {
									iv_circle.setVisibility(View.GONE);
									mAdView.setVisibility(View.VISIBLE);
									initialize(advertisementlist);
								}

								break;
							case 300:
								ToastUtil.toast(CircleActivity.this, "广告获取失败，服务器错误！");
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

	private void addListener() {
		lv_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent();
				i.setClass(CircleActivity.this, AddThisCircleActivity.class);
				// The clicked row's circle id is passed on, so positions must match the current
				// contents of list.
				i.putExtra("circleId", list.get(position).getId());
				startActivity(i);

			}
		});

		iv_create_circle.setOnClickListener(this);
		iv_hot_topic.setOnClickListener(this);
		iv_add_circle.setOnClickListener(this);
		iv_circle_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_circle_back:
			finish();
			break;
		case R.id.iv_hot_topic:

			startActivity(new Intent(this, HotTopicActivity.class));
			break;
		case R.id.iv_add_circle:
			startActivity(new Intent(this, AddCircleActivity.class));
			break;
		case R.id.iv_create_circle:
			startActivity(new Intent(this, CreateCircleActivity2.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Moves to the next page and fetches it, for example from page 1 to page 2. The new rows are
	 * appended by getMyCircleList.
	 */
	private void geneItems() {
		page++;
		getMyCircleList(page);
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current time as the refresh
	 * time.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// Runs after a 2000 ms delay. It clears the rows first so stale circles vanish, then
		// reloads from page 1. onLoad runs as soon as the request is issued, not when it returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIndex = ++mRefreshIndex;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getMyCircleList(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After the same 2000 ms delay, it fetches the next page and resets the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 
	 *描述：获取我加入的圈子
	 */
	private void getMyCircleList(int page) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("page", page);
		HttpUtil.post("circle_myList", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = (String) response.get("jsonResult");
						JSONArray json = new JSONArray(jsonResult);
						// A reply with fewer than 10 entries, say 7, passes GONE to
						// setXScrollViewVisibility. A reply with exactly 10 or more passes
						// VISIBLE.
						if (json == null || json.length() < 10) {
							mScrollView.setXScrollViewVisibility(View.GONE);
						} else {
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
						}
						list.addAll(JSONPaser.parseMyCircle(json));
						adapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(lv_circle);
						break;
					case 300:
						ToastUtil.toast(CircleActivity.this, "获取失败，服务器错误！");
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

	@SuppressLint("NewApi")
	private void initialize(List<Advertisement> list) {
		// 描述：添加要滚动的图片
		for (int i = 0; i < list.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(GlobalConsts.getServer() + "/app/upload/images/"
					+ list.get(i).getIcon());
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		/**
		 * 设置循环滚动的图片内容及点击事件
		 */
		mAdView.setImageResources(infos, mAdCycleViewListener);

	}

	/**
	 * Handles carousel taps and image loading for mAdView.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// The tapped position is used directly as an index into advertisementlist.
			int referenceTypeId = advertisementlist.get(position)
					.getReferenceTypeId();
			int objectId = advertisementlist.get(position).getObjectId();
			// Type 1 opens the ad's URL with ACTION_VIEW in a new task. Types 2 to 6 open a detail
			// screen with the ad's objectId. Any other type does nothing.
			switch (referenceTypeId) {
			case 1:
				// 外链
				String url = advertisementlist.get(position).getUrl();
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW);

				it.setData(uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				break;

			case 2:
				// 话题
				strActivity(objectId, TopicActivity.class);
				break;
			case 3:
				// 活动
				strActivity(objectId, ActivityDetailActivity.class);
				break;
			case 4:
				// 挑战赛
				strActivity(objectId, ChallengeDetailActivity.class);
				break;
			case 5:
				// 圈子
				strActivity(objectId, AddThisCircleActivity.class);
				break;
			case 6:
				// 商品
				strActivity(objectId, ProductDetailActivity.class);
				break;
			default:
				break;
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Loads each carousel image with the display options named "challenge".
			ImageLoader.getInstance().displayImage(imageURL, imageView,
					ImageLoaderOptionUtil.getImageDisplayOption("challenge"));// HTTP加载图片
		}
	};

	/**
	 * 
	 *描述： 广告跳转
	 */
	private void strActivity(int id, Class activity) {
		// Every ad target receives the object id and Sign.ADVERTISEMENT as the flag extra.
		Intent i = new Intent(CircleActivity.this, activity);
		i.putExtra("objectId", id);// 对象id
		i.putExtra("flag", Sign.ADVERTISEMENT);
		startActivity(i);
	}

	public void registerBroadcastReceiver() {
		// Listens for the single action update_circlelist.broadcast.action, which this class's
		// receiver checks for.
		IntentFilter myIntentFilter = new IntentFilter();
		// myIntentFilte可以添加多个action
		myIntentFilter.addAction("update_circlelist.broadcast.action");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * On the update action, it empties the list, resets the page to 1 and requests page 1 again.
	 * The notify call redraws the emptied list until the reply appends new rows.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("update_circlelist.broadcast.action")) {
				list.clear();
				page = 1;
				getMyCircleList(page);
				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the carousel whenever the activity returns to the foreground.
		mAdView.startImageCycle();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the carousel while the activity is not in the foreground.
		mAdView.pushImageCycle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so it does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
		mAdView.pushImageCycle();
	}

}
