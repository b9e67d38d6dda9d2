/*
 * Lists the goals in one category, one row per HabitCategoryGoalList. Each row shows the goal
 * name, the participant count and the goal type name. The step icon and step count appear only for
 * goals whose type id is 2. A ViewHolder in the row tag caches the five child views, and every
 * field, including visibility, is reset on each bind because rows are recycled.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.HabitCategoryGoalList;

import java.util.ArrayList;

/**
 * 某分类下的目标列表
 */
public class SportListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The field and the constructor take an ArrayList rather than a List, so callers must pass
	 * that concrete type.
	 */
	private ArrayList<HabitCategoryGoalList> list;

	public SportListViewAdapter(Context context, ArrayList<HabitCategoryGoalList> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		// New rows get a fresh holder stored as their tag. Recycled rows take theirs from the tag
		// in the else branch.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_sport_item, null);
			holder = new ViewHolder();
			holder.tv_sport_name = (TextView) convertView.findViewById(R.id.tv_sport_name);
			holder.tv_sport_members = (TextView) convertView.findViewById(R.id.tv_sport_members);
			holder.tv_sport_type = (TextView) convertView.findViewById(R.id.tv_sport_type);
			holder.iv_sport_steps = (ImageView) convertView.findViewById(R.id.iv_sport_steps);
			holder.tv_sport_steps = (TextView) convertView.findViewById(R.id.tv_sport_steps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HabitCategoryGoalList bean = list.get(position);
		holder.tv_sport_name.setText(bean.getGoalName());
		// The member count gets a fixed suffix, so 12 shows as "12人参加".
		holder.tv_sport_members.setText(bean.getMemberCount() + "人参加");
		holder.tv_sport_type.setText(bean.getHealthGoalTypeName());
		// 计步类目标才显示目标步数
		int visibility = bean.getHealthGoalTypeId() == 2 ? View.VISIBLE : View.GONE;
		// Visibility is set in both directions on every bind. Otherwise a recycled row that last
		// showed a type-2 goal would keep its step views visible for a goal of another type.
		holder.iv_sport_steps.setVisibility(visibility);
		holder.tv_sport_steps.setVisibility(visibility);
		// The step text is set even when the views are GONE, so it does not matter which kind of
		// goal the recycled row held before.
		holder.tv_sport_steps.setText(bean.getWalkStep() + "步");
		return convertView;
	}

	/**
	 * Caches the five child views of one goal row.
	 */
	class ViewHolder {
		private TextView tv_sport_name;
		private TextView tv_sport_members;
		private TextView tv_sport_type;
		private ImageView iv_sport_steps;
		private TextView tv_sport_steps;
	}
}
