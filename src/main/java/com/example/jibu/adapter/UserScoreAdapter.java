/*
 * Lists the user's score totals, one row per scoring rule, showing the rule name and score. Each
 * row gets a click listener that opens ScoreDetailInfoActivity with that rule's shareRuleId. Views
 * are recycled, and the two text views are looked up on each bind.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.ScoreDetailInfoActivity;
import com.example.jibu.entity.UserScoreDetail;

import java.util.List;

/*
 * 按积分规则统计的积分，点击查看该规则的积分记录
 */
public class UserScoreAdapter extends BaseAdapter {

	private Context context;
	private List<UserScoreDetail> list;
	private LayoutInflater inflater;

	/**
	 * The context is stored because the click listener starts the detail activity with it.
	 */
	public UserScoreAdapter(Context context, List<UserScoreDetail> list) {
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_user_score_item, null);
		}
		TextView tv_ruleName = (TextView) convertView.findViewById(R.id.tv_ruleName);
		TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);
		UserScoreDetail detail = list.get(position);
		tv_ruleName.setText(detail.getRuleName());
		// The score is converted to a String so that setText(int) does not treat it as a resource
		// id.
		tv_score.setText(String.valueOf(detail.getScore()));
		//点击查看该规则的积分记录
		convertView.setOnClickListener(new View.OnClickListener() {
			// The listener is replaced on every bind, so clicking a recycled row always uses the
			// current position.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScoreDetailInfoActivity.class);
				// The rule id is read at click time from the current list. ScoreDetailInfoActivity
				// must read the same "shareRuleId" key to receive it.
				intent.putExtra("shareRuleId", list.get(position).getShareRuleId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
