/*
 * Shows a paged list of hot topics by posting to "circle_hotTopicList" and appending parsed topics
 * to a list the adapter shares. The first page is requested from setViews during onCreate; a
 * pull-down clears the list and reloads page 1, while a pull-up advances page and appends. The
 * success handler parses the response, redraws the adapter and ends the pull-to-refresh animation.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.TopicListViewAdapter;
import com.example.jibu.entity.Topic;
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
 * 热门话题列表
 */
public class HotTopicActivity extends Activity {
	private List<Topic> list = new ArrayList<Topic>();
	private PullToRefreshListView lv_hotTopic;
	private TopicListViewAdapter adapter; 
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_topic);
		setViews();
		// lv_hotTopic must exist before the listener is attached, so this follows setViews.
		addListener();
	}

	//布局初始化
	private void setViews() {
		lv_hotTopic = (PullToRefreshListView) findViewById(R.id.lv_hotTopic);
		lv_hotTopic.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new TopicListViewAdapter(this, list);
		lv_hotTopic.setAdapter(adapter);
		// The first page is requested here, as soon as the adapter is attached and before the
		// refresh listener exists.
		circle_HotTopicList(page);
	}
	
	/**
	 * 获取热门话题
	 * @param page: 上拉领取下一页的页数
	 * 
	 */
	private void circle_HotTopicList(int page) {
		RequestParams params = new RequestParams(); 
		params.put("page", page);
		HttpUtil.post("circle_hotTopicList", params, new MyJsonHttpResponseHandler(HotTopicActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 appends parsed topics, or toasts when the array is empty; 300 toasts a
					// server error; other values add nothing but still redraw.
					switch(response.getInt("jsonStatus")){
					case 200:
						String jsonResult = response.getString("jsonResult");
						// jsonResult is a string holding the array, so it is parsed again.
						JSONArray array = new JSONArray(jsonResult);
						if(array.length()>0){
							list.addAll(JSONPaser.parseHotTopic(array));
						}else{
							ToastUtil.toast(HotTopicActivity.this, "没有更多话题了...");
						}
						break;
					case 300:
						ToastUtil.toast(HotTopicActivity.this, "获取话题列表失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so the indicator always stops once a success
				// response arrives.
				adapter.notifyDataSetChanged();
				lv_hotTopic.onRefreshComplete();
			}
		});
	}

	//监听事件处理
	private void addListener() {
		// 刷新监听
		lv_hotTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 更新刷新事件
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 清空list,重新添加数据,notifyDatasetChange刷新界面
				list.clear();
				adapter.notifyDataSetChanged();
				// Resetting page means the next pull-up asks for page 2.
				page = 1;
				circle_HotTopicList(page);
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With pages 1 and 2 shown, page becomes 3 and its topics are appended below the
				// current ones.
				page= page+1;
				circle_HotTopicList(page);
			}
		});
	}
	
	public void onClick(View view){
		// Only the back button id is handled; other views passed here are ignored.
		switch(view.getId()){
			case R.id.iv_hottopic_back://返回上一级activity
				finish();
				break;
		}
	}
}
