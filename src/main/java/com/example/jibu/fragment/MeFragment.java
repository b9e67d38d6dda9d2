/*
 * Drives the "me" page. Creation reads the stored user id, attaches this fragment as click
 * listener to twelve views, and registers one receiver for profile-update and message-read
 * broadcasts. It then requests the user's name and avatar and the unread message total. A click
 * either opens the user overview with the id or picks a target activity class and starts it.
 * UPDATE_MEVIEW refreshes both the profile and the unread count, while MESSAGE_IS_READ refreshes
 * only the count; onDestroy unregisters the receiver.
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
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.BMIActivity;
import com.example.jibu.activity.CircleActivity;
import com.example.jibu.activity.FAQActivity;
import com.example.jibu.activity.MedalActivity;
import com.example.jibu.activity.MicroNewsActivity;
import com.example.jibu.activity.MyActivityActivity;
import com.example.jibu.activity.MyPrivateLetterActivity;
import com.example.jibu.activity.MyServerActivity;
import com.example.jibu.activity.PublicShareActivity;
import com.example.jibu.activity.SettingActivity;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面：用户概要、未读消息数和各功能入口
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	private ImageCircleView iv_userImg;
	private TextView tv_userName;
	private TextView tv_msgNoRead;
	/**
	 * -1 when no id is stored; it is still sent to the server unchanged.
	 */
	private int userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		userId = getActivity().getSharedPreferences(Sign.USER_FILE_NAME, Context.MODE_PRIVATE).getInt(Sign.USER_ID, -1);
		iv_userImg = (ImageCircleView) view.findViewById(R.id.iv_userImg);
		tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		tv_msgNoRead = (TextView) view.findViewById(R.id.tv_msgNoRead);
		// Each id here needs a case in onClick, since a click with no matching case reaches
		// startActivity with a null class.
		int[] ids = { R.id.iv_userImg, R.id.tv_userName, R.id.iv_userMessage, R.id.rl_bmi, R.id.rl_publicshare,
				R.id.rl_myserver, R.id.rl_myactivity, R.id.rl_micro, R.id.rl_circle, R.id.rl_medal, R.id.rl_set, R.id.rl_faq };
		for (int id : ids) {
			// Each id must exist in fragment_me, or findViewById returns null and this call
			// throws.
			view.findViewById(id).setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter(Sign.UPDATE_MEVIEW);
		// One receiver handles both actions, and onReceive tells them apart by action.
		filter.addAction(Sign.MESSAGE_IS_READ);
		getActivity().registerReceiver(receiver, filter);
		// Both requests run at once; their callbacks update separate views, so the order they
		// finish in does not matter.
		getUser();
		getNoReadCount();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Stays null only for an id with no case below.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.iv_userImg:
		case R.id.tv_userName:
			// The profile entries pass userId and return early, skipping the shared launch at the
			// end.
			startActivity(new Intent(getActivity(), UserOverViewActivity.class).putExtra("userId", userId));
			return;
		case R.id.iv_userMessage:
			target = MyPrivateLetterActivity.class;
			break;
		case R.id.rl_bmi:
			target = BMIActivity.class;
			break;
		case R.id.rl_publicshare:
			target = PublicShareActivity.class;
			break;
		case R.id.rl_myserver:
			target = MyServerActivity.class;
			break;
		case R.id.rl_myactivity:
			target = MyActivityActivity.class;
			break;
		case R.id.rl_micro:
			target = MicroNewsActivity.class;
			break;
		case R.id.rl_circle:
			target = CircleActivity.class;
			break;
		case R.id.rl_medal:
			target = MedalActivity.class;
			break;
		case R.id.rl_set:
			target = SettingActivity.class;
			break;
		case R.id.rl_faq:
			target = FAQActivity.class;
			break;
		}
		// Shared launch for every menu entry that set target.
		startActivity(new Intent(getActivity(), target));
	}

	/** 用户头像和昵称 */
	private void getUser() {
		RequestParams params = new RequestParams();
		// Sent under the key id here, while the inbox request uses userId.
		params.put("id", userId);
		HttpUtil.post("user_query", params, new MyJsonHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The handler's own onSuccess runs first through super, before the status is read.
				super.onSuccess(statusCode, headers, response);
				try {
					// Any status other than 200 leaves the current name and avatar as they are.
					if (response.getInt("jsonStatus") == 200) {
						JSONObject user = new JSONObject(response.getString("jsonResult"));
						tv_userName.setText(user.getString("name"));
						// The URL is the server base, the upload images path and the icon file
						// name; the userImg key falls to the default branch of
						// ImageLoaderOptionUtil, so the launcher icon is the placeholder.
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + user.getString("icon"),
								iv_userImg, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 未读消息数：消息中心各行未读数之和 */
	private void getNoReadCount() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("message_inbox", params, new MyJsonHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("jsonStatus") == 200) {
						// Sum over all inbox rows, e.g. rows with 2, 0 and 5 unread give 7.
						JSONArray rows = new JSONArray(response.getString("jsonResult"));
						int noReadCount = 0;
						for (int i = 0; i < rows.length(); i++) {
							noReadCount += rows.getJSONObject(i).getInt("noReadCount");
						}
						tv_msgNoRead.setText(String.valueOf(noReadCount));
						// The badge hides at zero, so an empty inbox array gives 0 and GONE.
						tv_msgNoRead.setVisibility(noReadCount > 0 ? View.VISIBLE : View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// MESSAGE_IS_READ skips the profile reload; either action reloads the unread count.
			if (Sign.UPDATE_MEVIEW.equals(intent.getAction())) {
				getUser();
			}
			getNoReadCount();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
}
