/*
 * Shows a paged list of hot circles fetched from the server in an XListView with pull-to-refresh
 * and load-more. Each request posts the current page number and appends the parsed circles to a
 * list shared with the adapter. Refresh clears the list and resets the page to 1, while load-more
 * advances the page. Both gestures act after a 2000 ms delay posted on a handler, then stop the
 * list's indicators and update its refresh time.
 */
package com.example.jibu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.jibu.R;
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

public class HotCircleFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView lv_hotCircle;
	
	/**
	 * Shared with the adapter; it is appended to on each response and cleared only by onRefresh.
	 */
	private List<Circle> list = new ArrayList<Circle>();
	private CircleListViewAdapter adapter;
	/**
	 * 1-based page number sent with each request; reset to 1 by refresh and raised by one on each
	 * load-more.
	 */
	private int page = 1;
	private Handler handler = new Handler();
	private int start = 0;
	/**
	 * Static, so all instances share it; onRefresh increments it and copies the new value into
	 * start.
	 */
	private static int refreshCnt = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_hot_circle, null);
			setViews();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void setViews() {
		lv_hotCircle = (XListView) view.findViewById(R.id.lv_hotCircle);
		adapter = new CircleListViewAdapter(getActivity(), list,2);
		lv_hotCircle.setAdapter(adapter);
		lv_hotCircle.setPullLoadEnable(true);
		lv_hotCircle.setXListViewListener(this);
		lv_hotCircle.setRefreshTime(Tools.getTime());

		// The first page is requested as soon as the views are set up.
		circle_HotList(page); // 获取热门圈子列表
	}

	/**
	 * 获取热门圈子列表
	 */
	private void circle_HotList(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.post("circle_hotList", params,
				new MyJsonHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								String jsonResult = response.getString("jsonResult");
								JSONArray array = new JSONArray(jsonResult);
								// Ten or more items show the footer so another page can be loaded;
								// fewer, e.g. 7, hide it.
								if (array != null && array.length() >= 10) {
									lv_hotCircle.setXListViewFooterViewVisibility(View.VISIBLE);
								} else {
									lv_hotCircle.setXListViewFooterViewVisibility(View.GONE);
								}

								// Appended rather than replaced, so successive pages accumulate in
								// the list.
								list.addAll(JSONPaser.parseHotCircle(array));
								adapter.notifyDataSetChanged();
								// Recomputes the list's height from its children after the new
								// rows are added.
								ListViewUtil.setListViewHeightBasedOnChildren(lv_hotCircle);
								break;
							case 300:
								ToastUtil.toast(getActivity(), "获取热门圈子失败，服务器错误！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void addListener() {

	}

	private void getItems() {
		// Incrementing first means the first load-more after page 1 requests page 2.
		page++;
		circle_HotList(page);
	}

	private void onLoad() {
		lv_hotCircle.stopRefresh();
		lv_hotCircle.stopLoadMore();
		lv_hotCircle.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				// Clearing and notifying empties the visible list before page 1 is requested
				// again.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				circle_HotList(page);
				// Runs right after the request is sent, so the indicators stop without waiting for
				// the response.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Requests the next page, then stops the indicators in the same delayed run.
				getItems();
				onLoad();
			}
		}, 2000);
	}
}
