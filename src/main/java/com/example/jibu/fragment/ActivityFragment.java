/*
 * Builds the activity tab: an advertisement carousel, one recommended activity and a paged list of
 * activities in the user's city, each loaded by a POST request sent from onCreateView. Each
 * response handler checks jsonStatus and updates the views. The list handler appends parsed rows
 * to activitylist, the list the adapter displays. Pull-to-refresh and the broadcast receiver both
 * clear activitylist and reload page 1, while load-more raises page and appends the next page. A
 * banner click maps the tapped position back into the parsed advertisements to choose which screen
 * to open.
 */
package com.example.jibu.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jibu.MyApplication;
import com.example.jibu.R;
import com.example.jibu.activity.ActivityDetailActivity;
import com.example.jibu.activity.AddThisCircleActivity;
import com.example.jibu.activity.ChallengeDetailActivity;
import com.example.jibu.activity.MoreActivity;
import com.example.jibu.activity.ProductDetailActivity;
import com.example.jibu.activity.TopicActivity;
import com.example.jibu.adapter.ActivityListViewAdapter;
import com.example.jibu.entity.ADInfo;
import com.example.jibu.entity.ActivityList;
import com.example.jibu.entity.Advertisement;
import com.example.jibu.util.ActivityUtils;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.CycleViewPager;
import com.example.jibu.view.ImageCycleView;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表界面
 */

public class ActivityFragment extends Fragment implements View.OnClickListener, XScrollView.IXScrollViewListener{
	private ImageCycleView mAdView;
	private XScrollView mScrollView;
	private ListView lv_activity;
	private ActivityListViewAdapter adapter;
	private ImageView iv_activity, iv_activity_best, iv_activity_more;
	private RelativeLayout rl_activity_best, rl_activity_more;
	private TextView tv_activity_best_title, tv_activity_best_detail, tv_local_city;
	private View view;
	/**
	 * Next page number to request: it starts at 1, is reset to 1 on refresh or broadcast, and is
	 * raised by one on each load-more.
	 */
	private int page = 1;
	private String city;
	private CycleViewPager cycleViewPager;
	private List<ActivityList> activitylist = new ArrayList<ActivityList>();
	private Handler mHandler = null;
	/**
	 * Static, so the count is shared by every instance of this fragment; onRefresh increments it
	 * and copies it into start.
	 */
	private static int refreshCnt = 0;
	private int start = 0;
	/**
	 * Parsed advertisements, replaced on each successful advertisement response; banner click
	 * positions index into it, so it must keep the same order as infos.
	 */
	private List<Advertisement> list = new ArrayList<Advertisement>();
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_activity, null);
			// city must be read before setViews, which uses it for the header text.
			city = MyApplication.getInstance().getCity();
			setViews();
			// The requests are sent only after setViews, because each response handler writes into
			// views that setViews looks up.
			getAdvertisement();
			getActivityList(city, page);
			getActivityRecommend();
			addListener();
			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	
	/**
	 * 初始化UI组件
	 */
	private void setViews() {
		mHandler = new Handler();
		mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);
		mScrollView = (XScrollView) view.findViewById(R.id.sv_activity);
		iv_activity = (ImageView) view.findViewById(R.id.iv_activity);
		rl_activity_best = (RelativeLayout) view.findViewById(R.id.rl_activity_best);
		rl_activity_more = (RelativeLayout) view.findViewById(R.id.rl_activity_more);
		iv_activity_best = (ImageView) view.findViewById(R.id.iv_activity_best);
		iv_activity_more = (ImageView) view.findViewById(R.id.iv_activity_more);
		tv_activity_best_title = (TextView) view.findViewById(R.id.tv_activity_best_title);
		tv_activity_best_detail = (TextView) view.findViewById(R.id.tv_activity_best_detail);
		tv_local_city = (TextView) view.findViewById(R.id.tv_local_city);

		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());

		// The ListView lives in a separate layout that is handed to the scroll view through
		// setView, and the adapter is bound to the same activitylist instance that the handlers
		// fill.
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.scrollview_list_content_1, null);
		if (content != null) {
			lv_activity = (ListView) content.findViewById(R.id.content_list);
			adapter = new ActivityListViewAdapter(ActivityFragment.this.getActivity(), activitylist);
			lv_activity.setAdapter(adapter);
			lv_activity.setFocusable(false);
			lv_activity.setFocusableInTouchMode(false);
		}
		mScrollView.setView(content);
		
		// With no city known the header shows only the label; otherwise the city name follows the
		// colon.
		if (city == null) 
		{
			tv_local_city.setText("同城活动");
		}
		else 
		{
			tv_local_city.setText("同城活动：" + city);
		}
	}

	/**
	 * 广告列表请求
	 */
	private void getAdvertisement() {
		RequestParams params = new RequestParams();
		params.put("locationId", 1);
		HttpUtil.post("advertisement_list", params, new MyJsonHttpResponseHandler(getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only statuses 200 and 300 are handled; any other status leaves the views
					// unchanged.
					switch (response.getInt("jsonStatus")) {
					case 200:	// 获取数据成功
						// jsonResult holds JSON as text, so it is parsed a second time into an
						// array.
						String jsonResult = (String) response.get("jsonResult");
						JSONArray array = new JSONArray(jsonResult);
						list = JSONPaser.parseAdvertisement(array);
						// An empty result shows the static image iv_activity in place of the
						// carousel; otherwise the carousel is filled through initialize.
						if (list.size() == 0) 
						{
							iv_activity.setVisibility(View.VISIBLE);
							mAdView.setVisibility(View.GONE);
						}
						else 
						{
							iv_activity.setVisibility(View.GONE);
							mAdView.setVisibility(View.VISIBLE);
							initialize(list);
						}
						break;
					case 300:	// 服务器错误
						ToastUtil.toast(getActivity(), "广告获取失败，服务器错误！");
						break;
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * 推荐活动列表请求
	 */
	private void getActivityRecommend() {
		HttpUtil.post("activity_recommend", null, new MyJsonHttpResponseHandler(getActivity()) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200: // 获取数据成功
						String jsonResult = (String) response.get("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						final int id = jsonObject.getInt("id");
						String name = jsonObject.getString("name");
						String logoUrl = jsonObject.getString("logoUrl");
						jsonObject.getInt("type");
						String description = jsonObject.getString("description");
						// The logo URL is the server address, then a fixed upload path, then
						// logoUrl as returned.
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + logoUrl, iv_activity_best, 
								ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
						tv_activity_best_title.setText(name);
						tv_activity_best_detail.setText(description);
						// The click handler for the recommended block is attached only here, so
						// tapping the block does nothing until a recommendation has loaded.
						startRecommendActivityInfo(id);
						break;
					case 300: // 服务器错误
						ToastUtil.toast(getActivity(), "获取推荐活动失败，服务器错误！");
						break;
					// Only the detail text changes here; the image and title keep their layout
					// defaults.
					case 301:	// 目前没有推荐活动
						tv_activity_best_detail.setText("目前没有推荐活动");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 同城活动列表请求
	 * @param city
	 * @param page
	 */
	private void getActivityList(String city, int page) {
		RequestParams requestParams = new RequestParams();
		// page is always sent; city is added only when known, so a null city sends page alone.
		if (city == null) {
			requestParams.put("page", page);
		} else {
			requestParams.put("page", page);
			requestParams.put("city", city);
		}

		HttpUtil.post("activity_list", requestParams,
				new MyJsonHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200: // 获取数据成功
								String jsonResult = (String) response.get("jsonResult");
								JSONArray arylist = new JSONArray(jsonResult);
								// A page with fewer than 10 items passes GONE to
								// setXScrollViewVisibility. For example, 7 results hide it, while
								// 10 or more keep it visible.
								if (arylist != null && arylist.length() >= 10) {
									mScrollView.setXScrollViewVisibility(View.VISIBLE);
								} else {
									mScrollView.setXScrollViewVisibility(View.GONE);
								}

								List<ActivityList> list = JSONPaser.parseActivityList(arylist);
								// Rows are appended, so page 2 lands after page 1; refresh and
								// broadcast clear the list first so that page 1 is not duplicated.
								activitylist.addAll(list);
								adapter.notifyDataSetChanged();
								// This runs after the adapter is notified, so it works on the
								// newly appended rows.
								ListViewUtil.setListViewHeightBasedOnChildren(lv_activity);

								break;
							case 300: // 服务器错误
								ToastUtil.toast(getActivity(), "获取同城活动失败，服务器错误！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void geneItems() {
		// For example, after the first load page goes from 1 to 2, and the request asks for page 2
		// with the same city.
		page += 1;
		getActivityList(city, page);
	}

	private void onLoad() {
		// Ends both the refresh and the load-more indicators and stamps the refresh time; callers
		// run it right after sending the request, not when the response arrives.
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// The 2000 ms delay is posted on the Handler created in setViews, so mHandler must exist
		// before the scroll view can trigger this.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start = ++refreshCnt;
				// Clearing and notifying before the request empties the screen at once; the page-1
				// response then fills it again.
				activitylist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getActivityList(city, page);
				onLoad();
			}

		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				geneItems();
				onLoad();
			}

		}, 2000);
	}

	private void addListener() {
		lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes activitylist directly, which matches the rows because the
				// adapter was given this same list.
				intent.putExtra("id", activitylist.get(position).getId());
				intent.setClass(ActivityFragment.this.getActivity(), ActivityDetailActivity.class);
				startActivity(intent);
			}
		});
		rl_activity_more.setOnClickListener(this);
	}

	/**
	 * 初始化广告条
	 * @param list
	 */
	@SuppressLint("NewApi")
	private void initialize(List<Advertisement> list) {
		// Cleared first so that a later successful response replaces the banner entries instead of
		// adding to them.
		infos.clear();
		for (int i = 0; i < list.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(GlobalConsts.getServer() + "/hirun/upload/images/" + list.get(i).getIcon());
			// The label only carries the index; for example, the second advertisement gets index
			// 1.
			info.setContent("图片-->" + i);
			infos.add(info);
		}
		// 设置轮播视图
		mAdView.setImageResources(infos, mAdCycleViewListener);
	}

	/**
	 * 广告条监听事件
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// position indexes list, which works only because initialize built infos from list in
			// the same order.
			int referenceTypeId = list.get(position).getReferenceTypeId(); 
			int objectId = list.get(position).getObjectId();// 获取每个引用类型对应的id
			// Types 1 to 6 are handled; any other referenceTypeId makes the tap do nothing.
			switch (referenceTypeId) {
			case 1:	// 链接
				String url = list.get(position).getUrl();	// 获取url链接
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				// Opens the URL through ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK, so it is handled
				// outside this fragment's screen flow.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent);
				break;
			case 2:	// 专题
				strActivity(objectId, TopicActivity.class);
				break;
			case 3:	// 活动
				strActivity(objectId, ActivityDetailActivity.class);
				break;
			case 4:	// 挑战
				strActivity(objectId, ChallengeDetailActivity.class);
				break;
			case 5:	// 俱乐部
				strActivity(objectId, AddThisCircleActivity.class);
				break;
			case 6:	// 商品
				strActivity(objectId, ProductDetailActivity.class);
				break;
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Banner images are loaded with the display option set named "challenge".
			ImageLoader.getInstance().displayImage(imageURL, imageView,
					ImageLoaderOptionUtil.getImageDisplayOption("challenge")); 
		}
	};
	
	/**
	 * 广告条跳转控制方法
	 * @param objectId
	 * @param clx
	 */
	private void strActivity(int objectId, Class<?> clx) {
		// Every in-app banner target receives the same extras: objectId and a flag with the value
		// Sign.ADVERTISEMENT.
		Intent intent = new Intent(getActivity(), clx);
		intent.putExtra("objectId", objectId);
		intent.putExtra("flag", Sign.ADVERTISEMENT);	//标记从广告条跳转
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_more:	// 更多优秀活动
			ActivityUtils.startAty(getActivity(), MoreActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 进入推荐活动详情
	 * @param id 推荐活动id
	 */
	private void startRecommendActivityInfo(final int id) {
		rl_activity_best.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(ActivityFragment.this.getActivity(), ActivityDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The carousel cycles only while the fragment is resumed; onPause and onDestroy call
		// pushImageCycle.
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
		// 注销广播接收者
		getActivity().unregisterReceiver(mBroadcastReceiver);
		// The receiver registered in onCreateView is unregistered first, then the carousel is
		// stopped.
		mAdView.pushImageCycle();
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// This action string must match the one checked in onReceive.
		myIntentFilter.addAction("activity_sign.broadcast.action");
		// 注册广播
		this.getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 定义广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The reset matches onRefresh, but with no delay and no change to the refresh
			// indicators.
			if (action.equals("activity_sign.broadcast.action")) {
				activitylist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getActivityList(city, page);
			}
		}
	};

}
