/*
 * Lists challenges from the server in a pull-to-refresh list that loads in both directions.
 * Pulling down clears the list and reloads page 1, and pulling up asks for the next page and
 * appends it. Every reply, success or failure, ends the refresh indicator. A broadcast receiver,
 * registered when the view is created and removed in onDestroy, triggers the same page-1 reload
 * when "challenge_sign.broadcast.action" arrives.
 */
package com.example.jibu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.ChallengeListViewAdapter;
import com.example.jibu.entity.Challenge;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动-挑战的Fragment
 */
public class ChallengeFragment extends Fragment
{

	private View view;
	private ChallengeListViewAdapter adapter;
	private PullToRefreshListView lv_challenge;
	
	/**
	 * The page last requested, starting at 1.
	 */
	private int page = 1;
	/**
	 * Backing rows of the adapter; cleared on every reload of page 1.
	 */
	private List<Challenge> list = new ArrayList<Challenge>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		try
		{
			view = inflater.inflate(R.layout.fragment_challenge, null);
			setViews();
			// The first page is requested before the listener and receiver are set up; its handler
			// uses only list, adapter and lv_challenge, which setViews has already set.
			getChallengeList(page);
			addListener();
			registerBroadcastReceiver();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return view;
	}
	
	private void setViews()
	{
		lv_challenge = (PullToRefreshListView) view.findViewById(R.id.lv_challenge);
		// BOTH enables pull-down refresh and pull-up loading, which map to the two callbacks
		// below.
		lv_challenge.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ChallengeListViewAdapter(getActivity(), list);
		lv_challenge.setAdapter(adapter);
	}
	
	private void addListener()
	{
		lv_challenge.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 下拉刷新
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getChallengeList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// 上拉加载
				++page;
				getChallengeList(page);
			}
		});
	}
	
	/**
	 * 获取挑战列表
	 */
	private void getChallengeList(int page)
	{
		RequestParams params = new RequestParams();
		// Only the page number is sent with this request.
		params.put("page", page);
		
		HttpUtil.post("challenge_list", params, new MyJsonHttpResponseHandler(getActivity())
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				
				try 
				{
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus)
					{
						case 200:
						{//获取成功
							String jsonResult = (String) response.get("jsonResult");
							JSONArray jsonArray = new JSONArray(jsonResult);
							
							// An empty page leaves the list as it is and tells the user there is
							// nothing more.
							if (jsonArray.length() > 0)
							{
								list.addAll(JSONPaser.parseChallengeList(jsonArray));
							}
							else
							{
								ToastUtil.toast(getActivity(), "没有更多了...");
							}
							break;
						}	
						
						case 300:
						{//服务器错误
							ToastUtil.toast(getActivity(), "获取挑战列表失败，服务器错误！");
								
							break;
						}
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// These calls come after the try block, so the list is redrawn and the pull
				// indicator released even when parsing throws a JSONException.
				adapter.notifyDataSetChanged();
				lv_challenge.onRefreshComplete();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				lv_challenge.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				lv_challenge.onRefreshComplete();
			}
		});
	}
	
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Performs the same reset as pull-down: empty list, page 1, fresh request.
			if (intent.getAction().equals("challenge_sign.broadcast.action"))
			{
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getChallengeList(page);
			}
		};
	};
	
	public void registerBroadcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("challenge_sign.broadcast.action");
				
		// Registered on the host activity, so onDestroy unregisters this same receiver instance
		// from that activity.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
