/*
 * Shows the running leaderboard (runType 2) for a day, week, month or year period, together with
 * the current user's own rank and avatar. A radio group picks the period, pull-down reloads the
 * first page, and pull-up appends the next page. Each reload clears the list that backs the
 * adapter. Every leaderboard request captures the token start, and its reply is added only if
 * start still matches, so replies arriving after a period switch or refresh are dropped. The
 * personal-rank request is not filtered this way.
 */
package com.example.jibu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.adapter.RankListViewAdapter;
import com.example.jibu.entity.WalkRank;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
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

public class RunningRankFragment extends Fragment implements
		XScrollView.IXScrollViewListener {

	private View view;
	private TextView tv_rankDate, tv_runRank, tv_di, tv_ming, tv_noRank;
	private ImageCircleView iv_userImg;
	private ListView lv_RunRank;
	private RadioGroup rg_RunRank;
	private RadioButton rbt_weekRun, rbt_dayRun, rbt_monthRun, rbt_yearRun;
	private XScrollView mScrollView;
	/**
	 * Token compared by getRunRank replies. It is set from refreshCnt, which is static and so
	 * keeps counting across instances of this fragment; for example, a switch that moves
	 * refreshCnt from 3 to 4 makes every earlier leaderboard reply stale.
	 */
	private int start = 0;
	/**
	 * One-based page number of the last leaderboard request. It is reset to 1 on a switch or
	 * refresh and advanced by geneItems.
	 */
	private int page = 1;
	private static int refreshCnt = 0;
	private Handler mHandler;
	private SharedPreferences sharedPreferences;
	private int userId;
	// 积步类型
	private int runType = 2;
	/**
	 * The adapter is built on this same list, so clear and addAll followed by notifyDataSetChanged
	 * change what the ListView shows. Item clicks index into it by position.
	 */
	private List<WalkRank> list = new ArrayList<WalkRank>();
	private RankListViewAdapter adapter;
	// 0--天   1--周  2--月  3--年
	private int selectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_running_rank, container,
					false);
			if (sharedPreferences == null) {
				sharedPreferences = getActivity().getSharedPreferences(
						"user_file_name", Context.MODE_PRIVATE);
			}
			// 获取用户登录的id
			userId = sharedPreferences.getInt("user_id", -1);
			// With no saved login these first requests are skipped, and nothing loads until a
			// period switch or refresh sends requests carrying the id -1. The handlers use views
			// and the adapter assigned in setViews, which runs right after this in the same call.
			if (userId != -1) {
				// 获取用户总排名以及个人信息
				getuserPersonalRunOrder(0);
				// 获取用户积步排行榜
				getRunRank(0, 1);
			}

			setViews();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void setViews() {
		mHandler = new Handler();
		mScrollView = (XScrollView) view.findViewById(R.id.sv_rideRank);

		rg_RunRank = (RadioGroup) view.findViewById(R.id.rg_RideRank);
		rbt_dayRun = (RadioButton) view.findViewById(R.id.rbt_dayRide);
		rbt_weekRun = (RadioButton) view.findViewById(R.id.rbt_weekRide);
		rbt_monthRun = (RadioButton) view.findViewById(R.id.rbt_monthRide);
		rbt_yearRun = (RadioButton) view.findViewById(R.id.rbt_yearRide);

		tv_rankDate = (TextView) view.findViewById(R.id.tv_rankDate);
		iv_userImg = (ImageCircleView) view.findViewById(R.id.iv_userImg);
		tv_runRank = (TextView) view.findViewById(R.id.tv_runRank);
		tv_di = (TextView) view.findViewById(R.id.tv_di);
		tv_ming = (TextView) view.findViewById(R.id.tv_ming);
		tv_noRank = (TextView) view.findViewById(R.id.tv_noRank);

		// 设置上下拉刷新
		mScrollView.setPullRefreshEnable(true);
		// 设置上拉加载
		mScrollView.setPullLoadEnable(true);
		// 设置上拉自动加载
		mScrollView.setAutoLoadEnable(true);
		// 设置滑动监听
		mScrollView.setIXScrollViewListener(this);
		// 设置刷新时间显示
		mScrollView.setRefreshTime(Tools.getTime());

		// 动态加载自定义布局
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.scrollview_list_content_1, null);
		if (content != null) {
			lv_RunRank = (ListView) content.findViewById(R.id.content_list);
			adapter = new RankListViewAdapter(getActivity(), list, runType);
			lv_RunRank.setAdapter(adapter);
			lv_RunRank.setFocusable(false);
			// 使ScrollView指向顶部

			lv_RunRank.setFocusableInTouchMode(false);

		}
		// The inflated list layout becomes the scroll view's content, so the ListView sits inside
		// XScrollView.
		mScrollView.setView(content);
	}

	/**
	 * 为各个组件添加监听事件
	 */
	private void addListener() {
		rg_RunRank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Bumping the token before any request makes replies still in flight for the
				// previous period fail the current != start test in getRunRank. The default branch
				// bumps it too but reloads nothing.
				start = ++refreshCnt; // 之前的请求作废
				switch (checkedId) {
				// Each branch gives selectIndex the same number it sends as queryType (for
				// example, 3 for year), so later refreshes and page loads through selectRank query
				// the same period.
				case R.id.rbt_yearRide:
					selectIndex = 3;
					tv_rankDate.setText("我在今年的排名");
					list.clear();
					page = 1;
					getuserPersonalRunOrder(3);
					getRunRank(3, page);
					break;
				case R.id.rbt_monthRide:
					selectIndex = 2;
					tv_rankDate.setText("我在本月的排名");
					list.clear();
					page = 1;
					getuserPersonalRunOrder(2);
					getRunRank(2, page);
					break;
				case R.id.rbt_weekRide:
					selectIndex = 1;
					tv_rankDate.setText("我在本周的排名");
					list.clear();
					page = 1;
					getuserPersonalRunOrder(1);
					getRunRank(1, page);
					break;
				case R.id.rbt_dayRide:
					selectIndex = 0;
					tv_rankDate.setText("我在今天的排名");
					list.clear();
					page = 1;
					getuserPersonalRunOrder(0);
					getRunRank(0, page);
					break;
				default:
					break;
				}
				// Redraws at once, so the cleared list empties the screen before the new page
				// arrives.
				adapter.notifyDataSetChanged();
			}
		});
		lv_RunRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						UserOverViewActivity.class);
				// position indexes the shared list, which holds every page loaded so far in order.
				intent.putExtra("userId", list.get(position).getUserId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Advances page before requesting, so the first load-more after a reset asks for page 2. page
	 * stays advanced even if that request fails or its reply is dropped as stale.
	 */
	private void geneItems() {
		page++;
		selectRank(page);
	}

	/**
	 * Values outside 0 to 3 send nothing.
	 */
	private void selectRank(int page) {
		switch (selectIndex) {
		case 0:
			getRunRank(0, page);
			break;
		case 1:
			getRunRank(1, page);
			break;
		case 2:
			getRunRank(2, page);
			break;
		case 3:
			getRunRank(3, page);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current time. Callers run it
	 * right after issuing the request, not when the reply arrives.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The token is bumped inside the delayed runnable, so a page reply arriving during the
		// 2000 ms wait is still accepted and then cleared with the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshCnt++;
				start = refreshCnt;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				selectRank(page);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more leaves start unchanged, so its reply is accepted unless a switch or refresh
		// happens before it arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 获取积步用户总排名
	 */
	private void getuserPersonalRunOrder(int queryType) {
		// 实例化一个RequestParams
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("runType", runType);
		// queryType uses the same 0 to 3 period codes as selectIndex.
		params.put("queryType", queryType);
		// 发送请求
		HttpUtil.post("user_personalRunOrder", params,
				new MyJsonHttpResponseHandler(getActivity()) {
					// 请求成功后执行，参数1:请求结果码，参数2:响应头(Response headers)，参数3:响应的JSON数据
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int result = response.getInt("jsonStatus");
							// 获取用户的头像和排名
							switch (result) {
							case 200:// 请求成功
								String resultJson = response
										.getString("jsonResult");
								JSONObject object = new JSONObject(resultJson);
								object.getString("username");
								String userIcon = object.getString("userIcon");
								int userOrder = object.getInt("userOrder");
								tv_di.setVisibility(View.VISIBLE);
								tv_ming.setVisibility(View.VISIBLE);
								tv_runRank.setVisibility(View.VISIBLE);
								tv_noRank.setVisibility(View.GONE);
								// The avatar URL joins the server address, the upload image path
								// and the returned userIcon. It loads before the rank check, so
								// the avatar also appears when the user is unranked.
								ImageLoader.getInstance().displayImage(
										GlobalConsts.getServer() + "/hirun/upload/images/" + userIcon,
										iv_userImg, ImageLoaderOptionUtil
												.getImageDisplayOption("userImg"));
								// A userOrder of 0 is shown the same way as status 301: the rank
								// number and its labels are hidden and tv_noRank is shown. Any
								// other value, for example 12, is written into tv_runRank.
								if (userOrder == 0) {
									tv_di.setVisibility(View.GONE);
									tv_ming.setVisibility(View.GONE);
									tv_runRank.setVisibility(View.GONE);
									tv_noRank.setVisibility(View.VISIBLE);
								} else {
									tv_di.setVisibility(View.VISIBLE);
									tv_ming.setVisibility(View.VISIBLE);
									tv_runRank.setVisibility(View.VISIBLE);
									tv_noRank.setVisibility(View.GONE);
									tv_runRank.setText(String.valueOf(userOrder));
								}
								break;
							case 300:// 服务器错误
								ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
								break;
							case 301:// 无排名
								tv_di.setVisibility(View.GONE);
								tv_ming.setVisibility(View.GONE);
								tv_runRank.setVisibility(View.GONE);
								tv_noRank.setVisibility(View.VISIBLE);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 获取跑步积步排名
	 */
	private void getRunRank(int queryType, int page) {
		// 实例化一个RequestParams
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("runType", runType);
		params.put("queryType", queryType);
		params.put("page", page);
		// Captures the token at send time. The reply handler compares it with start as it is then;
		// for example, a captured 2 against a current 3 returns before touching the list.
		final int current = start;
		// 发送请求
		HttpUtil.post(GlobalConsts.USER_RUNORDER, params,
				new MyJsonHttpResponseHandler(getActivity()) {
					// 请求成功后执行，参数1:请求结果码，参数2:响应头(Response headers)，参数3:响应的JSON数据
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (current != start) { // 切换或刷新之后才到的旧回复
							return;
						}
						try {
							int result = response.getInt("jsonStatus");
							// 获取排行榜列表
							switch (result) {
							case 200:// 请求成功
								String resultJson = response
										.getString("jsonResult");
								JSONArray jsonArray = new JSONArray(resultJson);
								// The scroll view's visibility flag is set to VISIBLE when the
								// page holds at least 10 entries and GONE otherwise; for example,
								// a page of 7 sets GONE.
								if (jsonArray != null && jsonArray.length() >= 10) {
									mScrollView
											.setXScrollViewVisibility(View.VISIBLE);
								} else {
									mScrollView
											.setXScrollViewVisibility(View.GONE);
								}
								
								List<WalkRank> list1 = JSONPaser
										.parseRunRank(jsonArray);
								// Appends, so page 1 relies on the list having been cleared first
								// to avoid repeating earlier entries. The list's height is then
								// recomputed from its children because it sits inside the scroll
								// view's content.
								list.addAll(list1);
								adapter.notifyDataSetChanged();
								ListViewUtil.setListViewHeightBasedOnChildren(lv_RunRank);
								break;
							// Error statuses only show a toast and leave the list and page number
							// as they are.
							case 300:// 服务器错误
								ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
								break;
							case 301:// 无法识别的积步类型
								ToastUtil.toast(getActivity(), "错误，无法识别的积步类型！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

}
