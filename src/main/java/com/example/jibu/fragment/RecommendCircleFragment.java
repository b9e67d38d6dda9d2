/*
 * Shows a paged list of recommended circles and opens a circle's detail activity when a row is
 * tapped. setViews binds the adapter to the shared list and requests page 1 through
 * circle_RecommendList, whose response handler appends the parsed circles. The refresh and
 * load-more callbacks from XListView wait two seconds on the handler. They then either clear the
 * list and restart from page 1 or advance page, and both request again and stop the animations.
 * The request carries only the page number.
 */
package com.example.jibu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.jibu.R;
import com.example.jibu.activity.AddThisCircleActivity;
import com.example.jibu.adapter.CircleListViewAdapter;
import com.example.jibu.entity.Circle;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCircleFragment extends Fragment implements XListView.IXListViewListener{

	/**推荐圈子Fragment根布局*/
	private View view;
	
	/**推荐圈子列表项*/
	private XListView lv_recommendCircle;
	
	private CircleListViewAdapter adapter;
	
	/**
	 * Backing data shared by the adapter, the response handler, refresh and the item click
	 * listener.
	 */
	private List<Circle> list = new ArrayList<Circle>();
	/** 获取更多时，page加1 */
	private int page = 1;
	
	/**
	 * Set from refreshCnt on each refresh; since refreshCnt is static, every instance of this
	 * class adds to the same count.
	 */
	private int start = 0;
	/** 静态变量用于自定义顶部下拉刷新布局计数(调试) */
	private static int refreshCnt = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Exceptions are printed and swallowed; the possibly incomplete view is still returned.
		try{
			
			view = inflater.inflate(R.layout.fragment_recommend_circle, null);
			// Must follow setViews, which assigns lv_recommendCircle before the click listener is
			// attached to it.
			setViews();
			addListener();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}

	/**
	 * 设置UI界面
	 */
	private void setViews() {
	
		lv_recommendCircle = (XListView) view.findViewById(R.id.lv_recommendCircle);
		// The adapter holds this same list, so appending or clearing it only needs
		// notifyDataSetChanged.
		adapter = new CircleListViewAdapter(getActivity(), list, 2);
		lv_recommendCircle.setAdapter(adapter);
		//允许上拉加载更多
		lv_recommendCircle.setPullLoadEnable(true);
		//设置listener
		lv_recommendCircle.setXListViewListener(this);
		// 设置刷新时间
		lv_recommendCircle.setRefreshTime(Tools.getTime());
		
		//获取推荐圈子
		circle_RecommendList(page);
		
	}

	/**
	 * 获取推荐圈子列表
	 */
	private void circle_RecommendList(int page) {
		
		RequestParams params = new RequestParams();
		// The argument shadows the field: 1 on first load or refresh, then one higher per
		// load-more.
		params.put("page", page);
		
		HttpUtil.post("circle_recommendList", params, new MyJsonHttpResponseHandler(getActivity()){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);				
				try {
					
					int jsonStatus = response.getInt("jsonStatus");
					switch(jsonStatus){
					case 200:
						
						String jsonResult = response.getString("jsonResult");
						JSONArray array = new JSONArray(jsonResult);
						
						// A page of ten or more keeps the footer visible; a page of 3, for
						// example, hides it.
						if(array != null && array.length() >= 10){
							
							//显示加载列表收尾
							lv_recommendCircle.setXListViewFooterViewVisibility(View.VISIBLE);
							
						}else{
							//不显示加载列表收尾
							lv_recommendCircle.setXListViewFooterViewVisibility(View.GONE);
						}
						
						List<Circle> list1 = JSONPaser.parseRecommendCircle(array);
						// Appended, not replaced, so earlier pages stay until refresh clears them.
						list.addAll(list1);
						adapter.notifyDataSetChanged();
						
						// 重新计算listview高度
						ListViewUtil.setListViewHeightBasedOnChildren(lv_recommendCircle);
						
						break;
					// Only 300 shows a toast; any other status changes nothing.
					case 300:
						
						ToastUtil.toast(getActivity(), "获取推荐圈子失败，服务器错误！");
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		
		});
		
	}
	
	private void addListener(){
		
		//点击item，进入圈子详情
		lv_recommendCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddThisCircleActivity.class);
				// Position 1 maps to list.get(0), because of the minus one; the chosen circle's id
				// is passed as circleId.
				intent.putExtra("circleId", list.get(position - 1).getId());
				startActivity(intent);
				
			}
			
		});
		
	}
	
	/** 获取更多列表项 */
	private void getItems() {

		// Raised before the request, so it names the page last asked for whether or not the reply
		// succeeds.
		page++;
		
		//获取更多推荐圈子
		circle_RecommendList(page);

	}

	/**
	 * Bound to the Looper of the thread that builds the fragment, where the delayed runnables then
	 * run.
	 */
	private Handler handler = new Handler();

	/** 刷新页面和加载更多后停止刷新控件动画 */
	private void onLoad() {
		// 停止刷新动画
		lv_recommendCircle.stopRefresh();
		// 停止加载更多动画
		lv_recommendCircle.stopLoadMore();
		// 设置刷新时间
		lv_recommendCircle.setRefreshTime(Tools.getTime());
	}

	//下拉刷新，清除已有列表数据
	@Override
	public void onRefresh() {
		// 延迟2秒后重新加载列表
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 记录刷新次数
				start = ++refreshCnt;
				// Emptying the list first keeps stale rows from being mixed with the new page 1.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				
				//重新获取推荐圈子
				circle_RecommendList(page);
				// Runs right after the request is issued, not from the response handler, so the
				// animations stop without waiting for the reply.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// 延迟2秒后加载下一页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getItems();
				onLoad();
			}
		}, 2000);
		
	}
	
	
	
}
