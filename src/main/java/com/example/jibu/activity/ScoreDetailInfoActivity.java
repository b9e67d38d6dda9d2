/*
 * Shows a paged list of score detail records for one share rule inside a scroll view that supports
 * pull-to-refresh and load-more. onCreate reads the user id from shared preferences and
 * shareRuleId from the intent, builds the views, then requests page 1. Refresh clears the list and
 * requests page 1 again, while load-more increments page and requests the next one; each response
 * appends to the list shared with the adapter. Both actions run after a 2000 ms delay posted on
 * mHandler, and onDestroy removes any still pending.
 */
package com.example.jibu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.UserScoreDetailAdapter;
import com.example.jibu.entity.UserScoreDetail;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDetailInfoActivity extends FragmentActivity implements XScrollView.IXScrollViewListener{

	private int currentIndex = 0;
	private int selectedIndex;//选中下标
	private ListView lv_user_score_detail;
	private int userId;
	private SharedPreferences sp;
	private XScrollView mScrollView;
	/**
	 * One-based page number, shared by onCreate, geneItems and onRefresh and sent with every
	 * request.
	 */
	private int page = 1;
	private int start = 0;
	/**
	 * Static, so the count carries across instances of this activity; start takes its incremented
	 * value on each refresh.
	 */
	private static int refreshCnt = 0;
	private Handler mHandler = new Handler();
	private List<UserScoreDetail> list = new ArrayList<UserScoreDetail>() ;
	private UserScoreDetailAdapter adapter;
	private int shareRuleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail_info);
		//初始化用户数据----------------------------
		if (sp == null) {
			sp = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		userId = sp.getInt("user_id",-1);
		//初始化数据--------------------------------------------
		shareRuleId = getIntent().getIntExtra("shareRuleId", -1);//分享的规则id
		
		setViews();
		addListener();
		
		user_ScoreDetail(shareRuleId, page);//加载第一页数据
	}

	private void setViews() {
		//初始化xScrollView--------------------------------------------------------
		mScrollView = (XScrollView)findViewById(R.id.sv_scoreDetails);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());
		LayoutInflater inflater = LayoutInflater.from(this);
		//添加自己定义的控件
		View view = inflater.inflate(R.layout.scrollview_list_content_1, null);
		if (view != null) {
			lv_user_score_detail = (ListView)view.findViewById(R.id.content_list);
			// Turned off so the list does not take focus from the surrounding scroll view.
			lv_user_score_detail.setFocusable(false);
			lv_user_score_detail.setFocusableInTouchMode(false);
			adapter = new UserScoreDetailAdapter(this, list);
			lv_user_score_detail.setAdapter(adapter);
		}
		// The inflated view is handed to the scroll view even if it is null.
		mScrollView.setView(view);
	
	}
	
	private void addListener(){
	}
	
	/**
	 * 获取用户的积分明细
	 */
	private void user_ScoreDetail(int shareRuleId,int page) {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("shareRuleId", shareRuleId);
		params.put("page", page);
		HttpUtil.post("user_scoreDetail", params, new MyJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(
					int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					//获取jsonStatus对应的值
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray ary = new JSONArray(jsonResult);
						//如果有数据
						if (ary != null) {
							// A page of 10 or more rows is treated as possibly not the last, so
							// the load-more footer is shown; with 7 rows it is hidden.
							if (ary.length() >= 10) {//如满足加载更多的条件
								mScrollView.setXScrollViewVisibility(View.VISIBLE);
								
							}else {
								mScrollView.setXScrollViewVisibility(View.GONE);
							}
						}else {
							mScrollView.setXScrollViewVisibility(View.GONE);
						}
						// Rows are appended, so successive pages accumulate until a refresh clears
						// the list.
						list.addAll(JSONPaser.parseUserScoreDetail(ary));				
						adapter.notifyDataSetChanged();
						// Called after the adapter is notified so it works on the new rows.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_user_score_detail);
						break;
					case 300:
						ToastUtil.toast(ScoreDetailInfoActivity.this, "请求失败，服务器错误！");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(ScoreDetailInfoActivity.this, "请求失败，服务器错误！");
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scoreDetaill_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 加载下一页数据
	 */
	private void geneItems() {
		// Incremented before the request, so page 1 becomes 2 and the second page is asked for.
		page++;
		user_ScoreDetail(shareRuleId, page);
	}

	/**
	 * 结束刷新和加载，更新刷新时间
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators and shows the refresh time as "刚刚".
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime("刚刚");
	}

	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				start = ++refreshCnt;
				// The old rows are cleared and the adapter notified before page 1 is requested, so
				// they don't mix with the reloaded data.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				user_ScoreDetail(shareRuleId, page);
				onLoad();
			}
		}, 2000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed refresh or load-more runnables still queued, so none of them runs
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
