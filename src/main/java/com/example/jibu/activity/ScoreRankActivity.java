/*
 * Shows the score ranking for a period (day, week, month, year), filtered by province and city,
 * together with the user's own place. Each "user_scoreRank" request sends the user id, queryType,
 * page and any non-null province or city. The reply brings the user's rank, the choices for both
 * pickers and one page of rank rows. Changing the period or a filter, or pulling to refresh, goes
 * through reload, which empties the list, starts again at page 1 and raises reloads so replies to
 * earlier requests are dropped; load-more only raises page.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.ScoreRankAdapter;
import com.example.jibu.entity.ScoreRank;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.PickerView;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分排行：今日、本周、本月、今年，可按省、市筛选
 */
public class ScoreRankActivity extends Activity implements XScrollView.IXScrollViewListener {
	private Button bt_province, bt_city;
	private RadioGroup rg_Scorerank;
	private View rl_noRank, rl_rank;
	private ImageView iv_picture;
	private TextView tv_name, tv_rank;
	private XScrollView mScrollView;
	private ListView lv_scoreRank;
	private ScoreRankAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only changed in place and then notified.
	 */
	private List<ScoreRank> list = new ArrayList<ScoreRank>();

	/**
	 * Read from preferences; -1 when no user is stored.
	 */
	private int userId;
	/** 0今日 1本周 2本月 3今年 */
	private int queryType = 0;
	private int page = 1;
	/** 为null时不限 */
	private String province, city;
	/** 有用户的省份、所选省份的城市 */
	private List<String> provinces = new ArrayList<String>();
	/**
	 * Replaced, like provinces, by every 200 reply, so the pickers offer what the latest reply
	 * listed.
	 */
	private List<String> cities = new ArrayList<String>();
	/**
	 * Text picked so far in the open picker; reset to the first, no-filter entry each time a
	 * picker opens.
	 */
	private String selected;
	/**
	 * Delays refresh and load-more; onDestroy clears it so pending runnables do not run after the
	 * screen is gone.
	 */
	private Handler mHandler = new Handler();
	/** 每次重新加载加一，旧条件的回复不再显示 */
	private int reloads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rank);
		SharedPreferences sp = getSharedPreferences("user_file_name", MODE_PRIVATE);
		userId = sp.getInt("user_id", -1);
		setViews();
		// First load uses period 0 and no province or city.
		getScoreRank(page);
	}

	private void setViews() {
		bt_province = (Button) findViewById(R.id.bt_province);
		bt_city = (Button) findViewById(R.id.bt_city);
		rg_Scorerank = (RadioGroup) findViewById(R.id.rg_Scorerank);
		rl_noRank = findViewById(R.id.rl_noRank);
		rl_rank = findViewById(R.id.rl_rank);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		mScrollView = (XScrollView) findViewById(R.id.sv_scoreRank);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());

		View content = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_1, null);
		lv_scoreRank = (ListView) content.findViewById(R.id.content_list);
		adapter = new ScoreRankAdapter(this, list);
		lv_scoreRank.setAdapter(adapter);
		lv_scoreRank.setFocusable(false);
		mScrollView.setView(content);

		// Every checked change triggers reload; an id matching no case keeps the previous
		// queryType.
		rg_Scorerank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbt_dayRank:
					queryType = 0;
					break;
				case R.id.rbt_weekRank:
					queryType = 1;
					break;
				case R.id.rbt_monthRank:
					queryType = 2;
					break;
				case R.id.rbt_yearRank:
					queryType = 3;
					break;
				default:
					break;
				}
				reload();
			}
		});
	}

	/**
	 * reloads is raised before the request, so a reply already in flight compares unequal and is
	 * ignored while the new one matches.
	 */
	private void reload() {
		list.clear();
		adapter.notifyDataSetChanged();
		reloads++;
		page = 1;
		getScoreRank(page);
	}

	// 查询积分排行
	private void getScoreRank(int page) {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("queryType", queryType);
		params.put("page", page);
		if (province != null) {
			params.put("province", province);
		}
		if (city != null) {
			params.put("city", city);
		}
		// Generation at send time: a request sent at reloads 2 whose reply arrives after a filter
		// change (reloads 3) sees 2 != 3 and returns.
		final int reload = reloads;
		HttpUtil.post("user_scoreRank", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (reload != reloads) {
					return;
				}
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONObject obj = new JSONObject(response.getString("jsonResult"));
						int userOrder = obj.getInt("userOrder");
						// userOrder 0 means the user has no place, so the no-rank panel replaces
						// the rank panel.
						if (userOrder == 0) {
							rl_rank.setVisibility(View.GONE);
							rl_noRank.setVisibility(View.VISIBLE);
						} else {
							rl_noRank.setVisibility(View.GONE);
							rl_rank.setVisibility(View.VISIBLE);
							tv_name.setText(obj.getString("userName"));
							tv_rank.setText(String.valueOf(userOrder));
							// Icon URL is the server base, a fixed upload path and the returned
							// file name.
							ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + obj.getString("userIcon"),
									iv_picture, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
						}
						// Replaced on every 200 reply, load-more pages included.
						provinces = toList(obj.getJSONArray("provinces"));
						cities = toList(obj.getJSONArray("cities"));

						JSONArray array = obj.getJSONArray("rankList");
						// Fewer than 10 rows counts as the last page.
						mScrollView.setXScrollViewVisibility(array.length() >= 10 ? View.VISIBLE : View.GONE);
						list.addAll(JSONPaser.parseScoreRank(array));
						adapter.notifyDataSetChanged();
						ListViewUtil.setListViewHeightBasedOnChildren(lv_scoreRank);
						break;
					case 300:
						ToastUtil.toast(ScoreRankActivity.this, "获取失败，服务器错误！");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies each element as a string into a new list; an empty array gives an empty list.
	 */
	private List<String> toList(JSONArray array) throws JSONException {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			data.add(array.getString(i));
		}
		return data;
	}

	/** 选择省份或城市：第一项为不限 */
	private void showPicker(final boolean isProvince) {
		// The dialog is shown first; its window content is replaced by the picker layout at the
		// end.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = View.inflate(getApplication(), isProvince ? R.layout.pickerview_province : R.layout.pickerview_city, null);
		PickerView pickerView = (PickerView) view.findViewById(isProvince ? R.id.pv_province : R.id.pv_city);
		final List<String> data = new ArrayList<String>();
		// Entry 0 is the whole-country or whole-province choice, which means no filter.
		data.add(isProvince ? "全国" : "全省");
		data.addAll(isProvince ? provinces : cities);
		pickerView.setData(data);
		pickerView.setSelected(0);
		// Starts on entry 0, so pressing done without scrolling clears the filter.
		selected = data.get(0);
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selected = text;
			}
		});
		Button bt_done = (Button) view.findViewById(R.id.bt_done);
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The no-filter entry becomes null, which getScoreRank leaves out of the request.
				String value = selected.equals(data.get(0)) ? null : selected;
				// Choosing a province always sets city back to null and its button to the
				// no-filter label.
				if (isProvince) {
					province = value;
					bt_province.setText(selected);
					city = null;
					bt_city.setText("全省");
				} else {
					city = value;
					bt_city.setText(selected);
				}
				// Reloads even when the same value is chosen again.
				reload();
			}
		});
		dialog.getWindow().setContentView(view);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_scorerank:
			finish();
			break;
		case R.id.bt_province:
			showPicker(true);
			break;
		case R.id.bt_city:
			// The city picker opens only after a province is chosen, since its cities come from
			// the province filter.
			if (province == null) {
				ToastUtil.toast(this, "请先选择省份");
			} else {
				showPicker(false);
			}
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onLoad runs right after the request is sent, not when the reply arrives.
				reload();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// reloads is not changed, so the reply still matches and its rows are appended.
				page++;
				getScoreRank(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending runnable and message on this handler.
		mHandler.removeCallbacksAndMessages(null);
	}
}
