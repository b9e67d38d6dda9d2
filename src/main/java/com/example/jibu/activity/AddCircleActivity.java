/*
 * Lets the user browse circles through three tabs (hot, recommend, nearby) or search them by name.
 * setViews builds the views and fragments and shows only the hot fragment, and addListener wires
 * the tab buttons to MyButtonListener, which swaps fragments in one container. btnArray and
 * fragmentArray share indices, and currentIndex records which tab is showing. A search posts the
 * typed name to "circle_query" and replaces the tab area with a result header and either a list or
 * a no-result message.
 */
package com.example.jibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.CircleListViewAdapter;
import com.example.jibu.entity.Circle;
import com.example.jibu.fragment.HotCircleFragment;
import com.example.jibu.fragment.NearbyCircleFragment;
import com.example.jibu.fragment.RecommendCircleFragment;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加圈子
 */
public class AddCircleActivity extends FragmentActivity {

	private EditText et_search; // 查询条件编辑框

	private RadioGroup rg_circle;// 单选按钮组

	private LinearLayout circle_linearLayout; // 存放碎片的容器

	private TextView tv_searchResult; // TextView显示搜索结果
	private TextView tv_noCircle; // 没有搜索结果
	private ListView lv_searchCircle; // 搜索出来的圈子

	private HotCircleFragment hotCircleFragment;
	private RecommendCircleFragment recommendCircleFragment;
	private NearbyCircleFragment nearbyCircleFragment;
	
	private List<Fragment> fragments = new ArrayList<Fragment>(); // 存放Fragment的链表
	/**
	 * Index i here matches index i of fragmentArray: 0 is hot, 1 is recommend and 2 is nearby.
	 */
	private Button[] btnArray = new Button[3]; // 存放按钮的数组
	private Fragment[] fragmentArray = null; // 存放fragment的数组

	/**
	 * Starts at 0 to match the hot fragment that setViews shows and the hot button it marks
	 * selected.
	 */
	int currentIndex = 0; // 表明当前的索引
	/**
	 * Keeps its previous value when a click id matches no tab case, so such a click changes
	 * nothing.
	 */
	int selectedIndex; // 表明被选中的索引

	private CircleListViewAdapter adapter; // 圈子适配器
	private List<Circle> list = new ArrayList<Circle>(); // 存放圈子的链表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_circle);
		// setViews must run first, because addListener reads btnArray, which is filled only in
		// setViews; the other order throws a NullPointerException.
		setViews();
		addListener();
	}

	/**
	 * 控件初始化
	 */
	private void setViews() {
		et_search = (EditText) findViewById(R.id.et_searchcircle);
		rg_circle = (RadioGroup) findViewById(R.id.rg_circle);
		circle_linearLayout = (LinearLayout) findViewById(R.id.circle_linearLayout);

		// 控件初始化
		tv_searchResult = (TextView) findViewById(R.id.tv_searchResult);
		tv_noCircle = (TextView) findViewById(R.id.tv_noCircle);
		lv_searchCircle = (ListView) findViewById(R.id.lv_searchCircle);

		// 设置控件的初始状态
		rg_circle.setVisibility(View.VISIBLE);
		circle_linearLayout.setVisibility(View.VISIBLE);
		tv_searchResult.setVisibility(View.GONE);
		tv_noCircle.setVisibility(View.GONE);
		lv_searchCircle.setVisibility(View.GONE);

		btnArray[0] = (Button) findViewById(R.id.rbt_hotcircle);
		btnArray[1] = (Button) findViewById(R.id.rbt_recommendcircle);
		btnArray[2] = (Button) findViewById(R.id.rbt_nearbycircle);

		btnArray[0].setSelected(true);

		hotCircleFragment = new HotCircleFragment();
		recommendCircleFragment = new RecommendCircleFragment();
		nearbyCircleFragment = new NearbyCircleFragment();

		fragmentArray = new Fragment[] { hotCircleFragment,
				recommendCircleFragment, nearbyCircleFragment };

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only the hot fragment is added at start; the other two are added the first time their
		// tab is chosen.
		transaction.add(R.id.circle_linearLayout, hotCircleFragment);
		transaction.show(hotCircleFragment);
		transaction.commit();
	}

	/**
	 * 设置监听器
	 */
	private void addListener() {
		MyButtonListener myButtonListener = new MyButtonListener();
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setOnClickListener(myButtonListener);
		}
	}

	/**
	 * Button监听器
	 */
	class MyButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.rbt_hotcircle:
					selectedIndex = 0;
					break;
				case R.id.rbt_recommendcircle:
					selectedIndex = 1;
					break;
				case R.id.rbt_nearbycircle:
					selectedIndex = 2;
					break;
				}
				// Clicking the tab already shown does nothing. Example: with currentIndex 0, a
				// nearby click sets selectedIndex 2, hides hot, adds nearby if needed, shows it,
				// moves the selected state from button 0 to button 2 and sets currentIndex to 2.
				if (selectedIndex != currentIndex) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.hide(fragmentArray[currentIndex]);
					// Fragments are added at most once and afterwards only hidden and shown, so
					// each keeps its state between tab switches.
					if (!fragmentArray[selectedIndex].isAdded()) {
						transaction.add(R.id.circle_linearLayout,
								fragmentArray[selectedIndex]);
					}
					transaction.show(fragmentArray[selectedIndex]);
					transaction.commit();
					btnArray[currentIndex].setSelected(false); 
					btnArray[selectedIndex].setSelected(true);
					currentIndex = selectedIndex;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Button监听事件：返回，搜索，创建圈子
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addcircle_back:
			finish();
			break;
		case R.id.btn_search:
			queryCircle();
			break;
		case R.id.btn_create:
			startActivity(new Intent(AddCircleActivity.this,
					CreateCircleActivity2.class));
			break;
		}
	}

	/**
	 * 查找圈子
	 */
	private void queryCircle() {
		// Puts the screen in result mode; the code here never shows the tabs and fragment
		// container again.
		rg_circle.setVisibility(View.GONE);
		circle_linearLayout.setVisibility(View.GONE);
		tv_searchResult.setVisibility(View.VISIBLE);
		String edittext = et_search.getText().toString();

		RequestParams params = new RequestParams();
		// The text is sent exactly as typed, so an empty box still sends a query.
		params.put("circleName", edittext);

		HttpUtil.post("circle_query", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// If the key is missing or not a number, getInt throws JSONException, which is
					// caught below and leaves the header shown with no list or message. Status
					// codes other than 200 and 300 change nothing.
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = response.getString("jsonResult");

						JSONArray array = new JSONArray(jsonResult);
						// Replaces the list field with the parsed search results; the adapter
						// below is built over this new list.
						list = JSONPaser.parseQueryCircle(array);

						if (list.isEmpty()) {
							tv_noCircle.setVisibility(View.VISIBLE);
							lv_searchCircle.setVisibility(View.GONE);
						} else {
							
							tv_noCircle.setVisibility(View.GONE);
							lv_searchCircle.setVisibility(View.VISIBLE);
                            // A new adapter is made on each successful search, so results from an
                            // earlier query are not kept.
                            adapter = new CircleListViewAdapter(AddCircleActivity.this, list, 2);
                            lv_searchCircle.setAdapter(adapter);
						}
						break;

					// A 300 status shows an error toast and leaves any earlier results on screen.
					case 300:
						ToastUtil.toast(AddCircleActivity.this, "获取失败，服务器错误！");
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
