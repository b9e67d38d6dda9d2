/*
 * Shows a paged riding leaderboard (runType 3) for day, week, month or year, together with the
 * current user's own rank and avatar. The first requests go out only when a user_id is stored.
 * Choosing a period clears the list and requests page 1 for that period, pull-to-refresh does the
 * same for the current period after two seconds, and load-more increments page and appends the
 * next page. Each list request remembers the value of start when it was sent, and a reply whose
 * remembered value no longer matches is dropped, so results for an abandoned period or an older
 * refresh are not mixed into the list. The adapter displays the same list instance that replies
 * append to.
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

public class RidingRankFragment extends Fragment implements
		XScrollView.IXScrollViewListener {

	private View view;
	private SharedPreferences sharedPreferences;
	private int userId;

	private XScrollView mScrollView;
	private ListView lv_RideRank;
	private RadioGroup rg_RideRank;
	private TextView tv_rankDate, tv_rideRank, tv_noRank, tv_di, tv_ming;
	private RadioButton rbt_dayRide, rbt_weekRide, rbt_monthRide, rbt_yearRide;
	private ImageCircleView iv_userImg;

	private RankListViewAdapter adapter;
	/**
	 * Request generation token: every period switch or refresh sets it to ++refreshCnt, and
	 * getRideRank keeps only replies sent under the current value. For example, start is 0 and
	 * switching to week makes it 1, so a day reply sent under 0 is ignored.
	 */
	private int start = 0;
	/**
	 * One-based page number of the last page requested for the current period.
	 */
	private int page = 1;
	private int RunType = 3; // 3表示骑行
	private List<WalkRank> list = new ArrayList<WalkRank>();
	private Handler mHandler;
	/**
	 * The counter is static, so it is shared by every instance of this fragment and never reset,
	 * which keeps each new token distinct from earlier ones.
	 */
	private static int refreshCnt = 0;
	/**
	 * Values 0 to 3 are the period currently selected; selectRank sends the same number as
	 * queryType.
	 */
	private int selectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_riding_rank, container,
					false);

			if (sharedPreferences == null) {
				sharedPreferences = getActivity().getSharedPreferences(
						"user_file_name", Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("user_id", -1);
			if (userId != -1) {
				//获取个人的排名情况
				getuserPersonalRunOrder(0);
				//获取骑行排名列表
				getRideRank(0, 1);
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
		mScrollView = (XScrollView) view.findViewById(R.id.sv_runRank);
		rg_RideRank = (RadioGroup) view.findViewById(R.id.rg_RideRank);
		rbt_dayRide = (RadioButton) view.findViewById(R.id.rbt_dayRide);
		rbt_weekRide = (RadioButton) view.findViewById(R.id.rbt_weekRide);
		rbt_monthRide = (RadioButton) view.findViewById(R.id.rbt_monthRide);
		rbt_yearRide = (RadioButton) view.findViewById(R.id.rbt_yearRide);

		tv_rankDate = (TextView) view.findViewById(R.id.tv_rankDate);
		iv_userImg = (ImageCircleView) view.findViewById(R.id.iv_userImg);
		tv_rideRank = (TextView) view.findViewById(R.id.tv_RideRank);
		tv_di = (TextView) view.findViewById(R.id.tv_di);
		tv_ming = (TextView) view.findViewById(R.id.tv_ming);
		tv_noRank = (TextView) view.findViewById(R.id.tv_noRank);

		// 设置下拉刷新和上拉加载
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());

		// The list lives in a separately inflated layout that is handed to the scroll view through
		// setView.
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.scrollview_list_content_1, null);
		if (content != null) {
			lv_RideRank = (ListView) content.findViewById(R.id.content_list);
			// The adapter wraps the list field itself, so clearing or appending to list followed
			// by notifyDataSetChanged updates the rows shown.
			adapter = new RankListViewAdapter(getActivity(), list, RunType);
			lv_RideRank.setAdapter(adapter);
			lv_RideRank.setFocusable(false);
			lv_RideRank.setFocusableInTouchMode(false);
		}
		mScrollView.setView(content);

	}

	private void addListener() {
		// 切换排名的时间范围
		rg_RideRank
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The token is bumped before the list is cleared, so replies still pending
						// for the previous period or page are discarded when they arrive.
						start = ++refreshCnt; // 之前的请求作废
						switch (checkedId) {
						case R.id.rbt_dayRide: // 日
							selectIndex = 0;
							tv_rankDate.setText("我在今天的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(0);
							getRideRank(0, page);
							break;

						case R.id.rbt_weekRide: // 周
							selectIndex = 1;
							tv_rankDate.setText("我在本周的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(1);
							getRideRank(1, page);
							break;

						case R.id.rbt_monthRide: // 月
							selectIndex = 2;
							tv_rankDate.setText("我在本月的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(2);
							getRideRank(2, page);
							break;

						case R.id.rbt_yearRide: // 年
							selectIndex = 3;
							tv_rankDate.setText("我在今年的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(3);
							getRideRank(3, page);
							break;
						}
						// Called right after the clear, so the old rows disappear before the new
						// replies come in.
						adapter.notifyDataSetChanged();
					}
				});

		// lv_RideRank的item点击事件
		lv_RideRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到用户全貌
				Intent intent = new Intent(getActivity(),UserOverViewActivity.class);
				// position is used directly as an index into list, which holds exactly the rows
				// the adapter shows.
				intent.putExtra("userId", list.get(position).getUserId());
				startActivity(intent);
			}
		});
	}

	/**
	 * page is incremented before the request, so after page 1 the next load asks for page 2; it is
	 * not rolled back if that request fails.
	 */
	private void geneItems() {
		page++;
		selectRank(page);
	}
	
	private void selectRank(int page){
		switch (selectIndex) {
		case 0: // 日
			getRideRank(0, page);
			break;
		case 1: // 周
			getRideRank(1, page);
			break;
		case 2: // 月
			getRideRank(2, page);
			break;
		case 3: // 年
			getRideRank(3, page);
			break;
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps a new refresh time.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// After a two-second delay the refresh invalidates pending replies, empties the list and
		// reloads page 1; onLoad runs as soon as the request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				selectRank(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Load-more leaves start unchanged, so its reply is kept unless a switch or refresh
		// happens before it arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);

	}

	// 获取骑行排名列表
	private void getRideRank(int queryType, int page) {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("runType", RunType);
		params.put("queryType", queryType);
		params.put("page", page);
		// Captures the token at request time so the reply can tell whether it is still current.
		final int current = start;

		HttpUtil.post(GlobalConsts.USER_RUNORDER, params,
				new MyJsonHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (current != start) { // 切换或刷新之后才到的旧回复
							return;
						}
						try {
							int jsonStatus = response.getInt("jsonStatus");
							switch (jsonStatus) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONArray array = new JSONArray(jsonResult);
								// A reply with at least 10 rows keeps the scroll view's load area
								// visible; 7 rows, for example, hides it.
								if (array != null && array.length() >= 10) {
									mScrollView.setXScrollViewVisibility(View.VISIBLE);
								} else {
									mScrollView.setXScrollViewVisibility(View.GONE);
								}
								List<WalkRank> list1 = JSONPaser
										.parseRunRank(array);
								// New rows are appended, so successive pages build up a single
								// list.
								list.addAll(list1);
								adapter.notifyDataSetChanged();
								// The ListView's height is recomputed from its children after
								// every append.
								ListViewUtil
										.setListViewHeightBasedOnChildren(lv_RideRank);
								break;
							case 300:
								ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
								break;
							case 301:
								ToastUtil.toast(getActivity(), "错误，无法识别的积步类型！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 获取个人的骑行排名
	private void getuserPersonalRunOrder(int queryType) {
		// Unlike getRideRank, this request carries no start check, so its reply is applied
		// whenever it arrives.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("runType", RunType);
		params.put("queryType", queryType);
		HttpUtil.post("user_personalRunOrder", params,
				new MyJsonHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int jsonStatus = response.getInt("jsonStatus");
							switch (jsonStatus) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONObject object = new JSONObject(jsonResult);
								// username is read and thrown away; if it or userIcon or userOrder
								// is missing, the JSONException skips the whole display update.
								object.getString("username");
								String userIcon = object
										.getString("userIcon");
								int userOrder = object.getInt("userOrder");

								// 显示图片
								ImageLoader.getInstance().displayImage(
										GlobalConsts.getServer() + "/hirun/upload/images/"
												+ userIcon, iv_userImg,
										ImageLoaderOptionUtil
												.getImageDisplayOption("userImg"));

								// 显示排名文字
								if (userOrder == 0) {
									tv_di.setVisibility(View.GONE);
									tv_ming.setVisibility(View.GONE);
									tv_rideRank.setVisibility(View.GONE);
									tv_noRank.setVisibility(View.VISIBLE);
								} else {
									tv_di.setVisibility(View.VISIBLE);
									tv_ming.setVisibility(View.VISIBLE);
									tv_rideRank.setVisibility(View.VISIBLE);
									tv_noRank.setVisibility(View.GONE);
									tv_rideRank.setText(String.valueOf(userOrder));
								}
								break;
							// Only status 300 gets a toast here; 301 and any other status are
							// ignored without feedback.
							case 300:
								ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
