/*
 * Shows the medals a user has earned in a grid, loaded from a server. onCreate reads the saved
 * user id, binds the grid to an adapter over a shared list, then posts the id to "user_medalList".
 * The response callback fills that list and refreshes the adapter, or shows a tip for an empty
 * result or status 300. The adapter is set up before the request, so it exists when the callback
 * calls it.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.MedalGridViewAdapter;
import com.example.jibu.entity.MedalList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章界面
 */
public class MedalActivity extends Activity {

	private GridView gv_medal;
	private MedalGridViewAdapter adapter;
	/**
	 * Shared with the adapter; the callback appends to this same instance, so replacing it would
	 * detach the grid.
	 */
	private List<MedalList> list = new ArrayList<MedalList>();

	private SharedPreferences sp;
	private int userId;
	private TextView tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal);
		if (sp == null) {
			sp = this.getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		// Defaults to -1 when no id was saved; that value is still sent unchanged.
		userId = sp.getInt("user_id", -1);
		setViews();
		user_MedalList();
	}

	// 初始化控件
	private void setViews() {
		gv_medal = (GridView) findViewById(R.id.gv_medal);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		adapter = new MedalGridViewAdapter(MedalActivity.this, list);
		gv_medal.setAdapter(adapter);
	}

	// 用户已领取的勋章
	private void user_MedalList() {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		HttpUtil.post("user_medalList", params, new MyJsonHttpResponseHandler(MedalActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						// The result arrives as a string holding a JSON array, so it is parsed a
						// second time.
						String jsonResult = response.getString("jsonResult");
						JSONArray arr = new JSONArray(jsonResult);
						if (arr.length() == 0 || arr == null) {
							tv_tip.setText("您还没有获得勋章哦，继续加油吧！");
						} else {
							// Appends rather than replaces, so another call would add the same
							// medals again.
							list.addAll(JSONPaser.parseMedalDetail(arr));
							adapter.notifyDataSetChanged();
						}
						break;
					case 300:
						tv_tip.setText("网络异常,请检查网络后重试！");
						break;
					// Any other status leaves the grid and tip unchanged.
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 返回按钮 的监听事件
	public void onClick(View view) {
		// Only the back button's id closes the screen; other views are ignored.
		switch (view.getId()) {
		case R.id.iv_medal_back:
			finish();
			break;
		default:
			break;
		}
	}
}
