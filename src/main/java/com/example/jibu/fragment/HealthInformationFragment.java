/*
 * Loads health-information categories from the server into a list and opens a category screen when
 * one is tapped. onCreateView reads the preferences file, binds the list to an adapter that shares
 * the same list instance, checks for an active network and shows a progress dialog that the
 * request callbacks dismiss. A broadcast with action "update_healthnews.broadcast.action" re-runs
 * the same request. The receiver is registered in onCreateView and unregistered in onDestroy.
 * Tapping an item saves that category's last update time in preferences, keyed by its id.
 */
package com.example.jibu.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.activity.HealthInformationCategoryActivity;
import com.example.jibu.adapter.HealthListViewAdapter;
import com.example.jibu.entity.Health;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthInformationFragment extends Fragment {
	private TextView tv_tip;
	private ListView lv_hlCategory;

	private View view;
	/**
	 * The adapter holds this same instance, so the callbacks change it in place and then notify
	 * the adapter instead of handing it a new list.
	 */
	private List<Health> list = new ArrayList<Health>();
	private HealthListViewAdapter adapter;
	private MyProgressDialog mProgressDialog;
	private SharedPreferences sharedPreferences;
	private NetworkInfo activeNetworkInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// setViews and addListener look up views on this field, so it must be assigned before
			// they run. An exception during setup is only printed, and the possibly partial view
			// is still returned.
			view = inflater.inflate(R.layout.activity_health_information, null);
			// Fetched once per fragment instance; the item click listener writes to it.
			if (sharedPreferences == null) {
				sharedPreferences = getActivity().getSharedPreferences(
						"user_file_name", Context.MODE_PRIVATE);
			}
			setViews();
			addListener();
			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void setViews() {
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		lv_hlCategory = (ListView) view.findViewById(R.id.lv_hlCategory);

		adapter = new HealthListViewAdapter(getActivity(), list);
		lv_hlCategory.setAdapter(adapter);

		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result, meaning no connected network, selects the offline branch below.
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// A 60 * 1000 = 60000 ms timeout; when it elapses the listener shows a timeout toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(getActivity(),
				60 * 1000, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog mProgressDialog) {
						Toast.makeText(getActivity(), "请求超时,请重试！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		// With no network the request is skipped, the tip shows an error and the dialog just shown
		// is dismissed.
		if (activeNetworkInfo == null) {
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("网络异常，数据加载失败");
			mProgressDialog.dismiss();
		} else {
			tv_tip.setVisibility(View.GONE);
			// 获取健康资讯分类
			getHealthCategoryList();
		}
	}

	private void getHealthCategoryList() {
		// Posts with no parameters; the callbacks below run once the response or a failure
		// arrives.
		HttpUtil.post("health_categoryList", null,
				new MyJsonHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only statuses 200 and 300 are handled; any other status leaves the
							// list, the adapter and the dialog as they are.
							switch (response.getInt("jsonStatus")) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONArray array = new JSONArray(jsonResult);
								// Clearing before adding replaces the earlier categories, so a
								// broadcast-triggered reload does not duplicate entries.
								list.clear();
								list.addAll(JSONPaser.parseHealth(array,
										getActivity()));
								// The adapter notification and the dialog dismissal are both
								// delayed by 1000 ms.
								lv_hlCategory.postDelayed(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
										mProgressDialog.dismiss();
									}
								}, 1000);
								break;
							case 300:
								mProgressDialog.dismiss();
								ToastUtil.toast(getActivity(), "获取健康资讯失败，服务器错误！");
								break;
							}
						} catch (JSONException e) {
							mProgressDialog.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Failure also closes the dialog so the user is not blocked, then reports
						// a network error.
						mProgressDialog.dismiss();
						ToastUtil.toast(getActivity(), "网络异常，请检查你的网络！");
						Log.e("Error", "Error", throwable);
					}
				});
	}

	private void addListener() {
		lv_hlCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position indexes the shared list directly, so it relies on the adapter showing
				// items in list order.
				intent.putExtra("categoryId", list.get(position).getId());
				intent.putExtra("name", list.get(position).getName());
				intent.setClass(getActivity(),
						HealthInformationCategoryActivity.class);
				startActivity(intent);

				// Saved under "healthlastTimepre" plus the id, e.g. id 5 gives key
				// "healthlastTimepre5". commit writes synchronously before returning.
				String healthlastTimepre = list.get(position)
						.getLastUpdateTime();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("healthlastTimepre"
						+ list.get(position).getId(), healthlastTimepre);
				editor.commit();
			}
		});
	}

	/**
	 * Refreshes the list view when a message with what 100 is handled; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 消息广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("update_healthnews.broadcast.action")) {
				getHealthCategoryList(); // 再次获取健康资讯分类
			}
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction("update_healthnews.broadcast.action");
		// Registered on the host activity, so the same activity must unregister it in onDestroy.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the receiver then stops triggering
		// requests.
		getActivity().unregisterReceiver(mBroadcastReceiver); // 注销广播接收者
	}
}
