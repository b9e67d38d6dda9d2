/*
 * Shows a paged product list inside an XScrollView with pull-to-refresh, load-more and auto-load
 * enabled. setViews builds an inner ListView bound to the shared list and hands it to the scroll
 * view. onCreateView then calls getProductList for page 1, and its response handler appends the
 * parsed products. The refresh and load-more callbacks wait two seconds on mHandler, then either
 * clear the list and restart from page 1 or advance page, request again and stop the animations.
 */
package com.example.jibu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.ExchangeDetailAdapter;
import com.example.jibu.entity.Product;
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

public class ProductListFragment extends Fragment implements XScrollView.IXScrollViewListener{

	private View view;
	
	/**商品列表UI布局*/
	private XScrollView mScrollView;
	/**
	 * Nested inside the scroll view's content layout; it shows the rows, while mScrollView handles
	 * pulling and the footer.
	 */
	private ListView lv_productList;
	
	/**商品列表item adapter*/
	private ExchangeDetailAdapter adapter;
	
	/** list数据源 */
	private List<Product> list = new ArrayList<Product>();
	/** 获取更多时，page加1 */
	private int page = 1;
	
   /** mScrollView控件的handler对象 */
	private Handler mHandler = null;
	/**
	 * Set from refreshCnt on each refresh; refreshCnt is static, so the count is shared by every
	 * instance of this class.
	 */
	private int start = 0;
	/** 静态变量用于自定义顶部下拉刷新布局计数 */
	private static int refreshCnt = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Any exception is printed and swallowed, and the view is returned even if setup stopped
		// partway.
		try{
			
			view = inflater.inflate(R.layout.fragment_produclist, null);
			setViews();
			addListener();
			
			// Called after setViews so that adapter, lv_productList and mScrollView exist when the
			// response arrives.
			getProductList(page);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}
	
	/**
	 * 设置UI布局
	 */
	private void setViews(){

		// Created on the thread running onCreateView, so the two-second delayed runnables post
		// back to that thread's Looper.
		mHandler = new Handler();

		// 获取mScrollView控件
		mScrollView = (XScrollView) view.findViewById(R.id.sv_productList);

		// 设置允许刷新、加载更多、自动加载
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);

		// 设置监听接口
		mScrollView.setIXScrollViewListener(this);

		// 设置刷新时间
		mScrollView.setRefreshTime(Tools.getTime());

		// 使用mScrollView插入一个自定义布局，因为mScrollView只能包含一个父控件
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.scrollview_list_content_1, null);
		// If the content layout fails to inflate, lv_productList and adapter stay null and setView
		// receives null.
		if (content != null) {
			lv_productList = (ListView) content.findViewById(R.id.content_list);
			adapter = new ExchangeDetailAdapter(getActivity(), list);
			lv_productList.setAdapter(adapter);
			// Both calls keep the inner ListView from taking focus away from the surrounding
			// scroll view.
			lv_productList.setFocusable(false);
			lv_productList.setFocusableInTouchMode(false);
		}
		// 为mScrollView控件设置要显示的view
		mScrollView.setView(content);
	}
	
	/**
	 * 获取商品列表
	 */
	private void getProductList(int page) {
		
		RequestParams params = new RequestParams();
		// Only the page number is sent; the argument shadows the field and is 1 on first load and
		// after refresh.
		params.put("page", page);
		HttpUtil.post("product_list", params, new MyJsonHttpResponseHandler(getActivity()){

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
						
						// The footer stays visible only for a page of ten or more: 12 products
						// keep it shown, 4 hide it.
						if(array != null && array.length() >= 10){
							
							//显示加载列表收尾
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
							
						}else{
							//不显示加载列表收尾
							mScrollView.setXScrollViewVisibility(View.GONE);
						}

						List<Product> l = JSONPaser.parseExchangeDetail(array);
						// Appends to the shared list, so pages accumulate until onRefresh clears
						// it.
						list.addAll(l);
						adapter.notifyDataSetChanged();
						
						// Runs after notifyDataSetChanged so the height is measured from the
						// updated rows.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_productList);
						
						break;
					// Status 300 shows a toast; any other status is ignored without touching the
					// list.
					case 300:
						
						ToastUtil.toast(getActivity(), "获取商品列表失败，服务器错误！");
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
	}
	
	/**
	 * 为控件添加监听
	 */
	private void addListener(){
		
	}
	
	/** 获取更多列表项 */
	private void geneItems() {

		// Advanced before the request, so a failed page is not retried by the next load-more.
		page++;
		
		getProductList(page);
		
	}
	
	/** 刷新页面和加载更多后停止刷新控件动画 */
	private void onLoad() {
		// 停止刷新动画
		mScrollView.stopRefresh();
		// 停止加载更多动画
		mScrollView.stopLoadMore();
		// 设置刷新时间
		mScrollView.setRefreshTime(Tools.getTime());
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// 延迟2秒后重新加载列表
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 记录刷新次数
				start = ++refreshCnt;
				// Old rows are removed and the view told before page 1 is requested, so results
				// from the new request start from an empty list.
				list.clear();
				adapter.notifyDataSetChanged();
				
				page = 1;
				getProductList(page);
				
				// Called right after the request is issued rather than from the response handler,
				// so the animations stop before the reply arrives.
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// 延迟2秒后加载下一页
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, so a refresh or load-more
		// posted in the last two seconds never runs after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

}
