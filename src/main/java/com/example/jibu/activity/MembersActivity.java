/*
 * Shows a paged list of users for an activity or a challenge, chosen by the flag extra and the
 * matching id extra. Each request posts the id, the stored user id and the page number. It then
 * appends the parsed members to list and refreshes the adapter. Pull-to-refresh clears list and
 * reloads page 1, while load-more increments page and fetches the next one, both after a 2.5 s
 * delay through mHandler. Tapping a row opens UserOverViewActivity for that member.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.MemberListViewAdapter;
import com.example.jibu.entity.User;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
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

/**
 * 报名人员，挑战人员列表
 */
public class MembersActivity extends Activity implements XScrollView.IXScrollViewListener {

	private ListView lv_members;
	private MemberListViewAdapter adapter;
	/**
	 * Shared with the adapter, so changes here appear after notifyDataSetChanged, and the click
	 * listener indexes rows by their position in it.
	 */
	private List<User> list = new ArrayList<User>();

	private SharedPreferences sharedPreferences;

	private int userId;
	/**
	 * Read from the intent; -1 loads nothing, and refresh or load-more then match no case and
	 * fetch nothing.
	 */
	private int flag;
	/**
	 * Holds the activityId or challengeId extra, depending on flag.
	 */
	private int id;
	private int start = 0;
	/**
	 * Page number sent with each request; starts at 1 and is reset to 1 on refresh.
	 */
	private int page = 1;
	private static int refreshCnt = 0;
	private XScrollView mScrollView;
	private Handler mHandler;

	private TextView tv_titleMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members);
		mHandler = new Handler();
		if (sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		flag = this.getIntent().getIntExtra("flag", -1);
		setViews();
		addListener();
	}

	// 初始化控件
	private void setViews() {
		mScrollView = (XScrollView) findViewById(R.id.sv_members);
		tv_titleMembers = (TextView) findViewById(R.id.tv_titleMembers);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());

		// The list is inflated in its own layout and handed to the scroll view, which hosts it.
		View temp = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_1, null);
		if (temp != null) {
			lv_members = (ListView) temp.findViewById(R.id.content_list);
			adapter = new MemberListViewAdapter(MembersActivity.this, list, userId);
			lv_members.setAdapter(adapter);
			lv_members.setFocusable(false);
			lv_members.setFocusableInTouchMode(false);
		}
		mScrollView.setView(temp);

		// Without a flag no member request is made.
		if (flag == -1) {
			return;
		}
		// 如果是从挑战详细界面跳转进来的，则为挑战人员列表
		switch (flag) {
		case Sign.ACTIVITY_MEMBERS: // 报名人员
			id = this.getIntent().getIntExtra("activityId", -1);
			tv_titleMembers.setText("报名人员");
			getActivityMembersList(page);
			break;
		case Sign.CHALLENGE_MEMBERS: // 挑战人员
			id = this.getIntent().getIntExtra("challengeId", -1);
			getChallengeMembersList(page);
			tv_titleMembers.setText("挑战人员");
			break;

		default:
			break;
		}
	}

	// 为列表项添加点击监听
	private void addListener() {
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MembersActivity.this, UserOverViewActivity.class);
				// Position maps straight to list because the adapter was built on the same list.
				intent.putExtra("userId", list.get(position).getUserId());
				intent.putExtra("userName", list.get(position).getUserName());
				startActivity(intent);

			}
		});
	}

	// 获取挑战成员列表
	private void getChallengeMembersList(int p) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("page", p);
		HttpUtil.post("challenge_memberList", params, new MyJsonHttpResponseHandler(MembersActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray arr = new JSONArray(jsonResult);
						// A page of fewer than 10 members passes GONE to setXScrollViewVisibility,
						// and 10 or more passes VISIBLE. Example: 7 members hides it, while 10
						// keeps it visible.
						if (arr == null || arr.length() < 10) {
							mScrollView.setXScrollViewVisibility(View.GONE);
						} else {
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
						}
						// Appends rather than replaces, so pages accumulate until onRefresh clears
						// list.
						list.addAll(JSONPaser.parseMemberList(arr));
						adapter.notifyDataSetChanged();

						// Recomputes the list height from its rows after each append, since the
						// list sits inside the scroll view.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_members);
						break;
					case 300:
						ToastUtil.toast(MembersActivity.this, "获取失败，服务器错误！");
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

	// 获取活动报名人员
	private void getActivityMembersList(int p) {
		// Same flow as getChallengeMembersList, but posts to activity_memberList.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("page", p);
		HttpUtil.post("activity_memberList", params, new MyJsonHttpResponseHandler(MembersActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray arr = new JSONArray(jsonResult);
						if (arr == null || arr.length() < 10) {
							mScrollView.setXScrollViewVisibility(View.GONE);
						} else {
							mScrollView.setXScrollViewVisibility(View.VISIBLE);
						}
						list.addAll(JSONPaser.parseMemberList(arr));
						adapter.notifyDataSetChanged();
						
						ListViewUtil.setListViewHeightBasedOnChildren(lv_members);
						break;
					case 300:
						ToastUtil.toast(MembersActivity.this, "获取失败，服务器错误！");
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

	// 返回按钮的监听函数
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_members_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 延时2.5s刷新数据
		mHandler.postDelayed(new Runnable() {
			public void run() {
				start = ++refreshCnt;
				// Clearing before the request makes the reload replace the old rows instead of
				// appending to them.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				switch (flag) {
				case Sign.ACTIVITY_MEMBERS: // 报名人员
					getActivityMembersList(page);
					break;
				case Sign.CHALLENGE_MEMBERS: // 挑战人员
					getChallengeMembersList(page);
					break;

				default:
					break;
				}
				// Runs right after the request call returns, not inside its response callback.
				onLoad();
			}
		}, 2500);
	}

	@Override
	public void onLoadMore() {
		// 延时2.5s加载数据
		mHandler.postDelayed(new Runnable() {
			public void run() {
				geneItems();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2500);

	}

	// 加载下一页数据
	private void geneItems() {
		// Increments first, so a load-more from page 1 requests page 2.
		page++;
		switch (flag) {
		case Sign.ACTIVITY_MEMBERS: // 报名人员
			getActivityMembersList(page);
			break;
		case Sign.CHALLENGE_MEMBERS: // 挑战人员
			getChallengeMembersList(page);
			break;

		default:
			break;
		}
	}

	// 加载更多完成后，setting一些参数
	private void onLoad() {
		// Stops both indicators whichever action triggered it, then records the current time as
		// the last refresh time.
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());
	}

}
