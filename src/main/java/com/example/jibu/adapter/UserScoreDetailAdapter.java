/*
 * Lists the individual score records, one row per UserScoreDetail, showing the creation time and
 * the points earned. The same entity type also backs the per-rule totals in UserScoreAdapter.
 * Views are recycled, and the text views are looked up on each bind.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.UserScoreDetail;

import java.util.List;

/*
 * 某条积分规则的积分记录
 */
public class UserScoreDetailAdapter extends BaseAdapter {

	private List<UserScoreDetail> list;
	private LayoutInflater inflater;

	/**
	 * The context is used only to get the inflater and is not stored.
	 */
	public UserScoreDetailAdapter(Context context, List<UserScoreDetail> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_user_score_detail_item, null);
		}
		TextView tv_scoreTime = (TextView) convertView.findViewById(R.id.tv_scoreTime);
		TextView tv_scoreState = (TextView) convertView.findViewById(R.id.tv_scoreState);
		UserScoreDetail detail = list.get(position);
		// The creation time is shown exactly as the server string holds it.
		tv_scoreTime.setText(detail.getCreateTime());
		// A plus sign is put in front of the score, so 5 shows as "+5".
		tv_scoreState.setText("+" + detail.getScore());
		return convertView;
	}

}
