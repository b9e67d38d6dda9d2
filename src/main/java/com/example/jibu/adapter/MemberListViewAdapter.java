/*
 * Feeds a list with one row per User and shows only that user's name. The member list is stored
 * without copying, so any change the caller makes to it appears after the list is redrawn. The
 * userId given to the constructor is stored but never read by the methods here.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.User;

import java.util.List;

/**
 * 报名人员、挑战人员列表
 */
public class MemberListViewAdapter extends BaseAdapter {

	private List<User> members;
	private LayoutInflater inflater;
	/**当前登录用户*/
	private int userId;

	public MemberListViewAdapter(Context context, List<User> members, int userId) {
		this.members = members;
		this.userId = userId;
		// The inflater is built once from the context, so later getView calls do not need the
		// context.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it is not tied to a particular user and changes whenever
		// the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view to reuse. With a null
			// parent, the layout_ attributes on the item layout's root are ignored.
			convertView = inflater.inflate(R.layout.listview_member_item, null);
		}
		// No holder is cached, so the name view is looked up again on every bind, including for
		// recycled rows.
		TextView tv_memberName = (TextView) convertView.findViewById(R.id.tv_memberName);
		tv_memberName.setText(members.get(position).getUserName());
		return convertView;
	}
}
