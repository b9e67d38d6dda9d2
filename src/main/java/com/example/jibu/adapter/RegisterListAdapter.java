/*
 * Lists the punch-card records of one goal, one row per PunchCardRecord. A ViewHolder kept in the
 * row's tag caches the three text views. Each bind fills in the formatted sign time, the nickname
 * and a sign-count sentence.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.PunchCardRecord;
import com.example.jibu.util.Tools;

import java.util.List;

/**
 * 某目标当天的打卡记录
 */
public class RegisterListAdapter extends BaseAdapter {
	private Context context;
	private List<PunchCardRecord> list;

	public RegisterListAdapter(Context context, List<PunchCardRecord> list) {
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
		// The holder is created and tagged only together with a new row. The else branch relies on
		// every recycled row already having that tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_register_item, null);
			holder = new ViewHolder();
			holder.tv_register_time = (TextView) convertView.findViewById(R.id.tv_register_time);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_register_times = (TextView) convertView.findViewById(R.id.tv_register_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PunchCardRecord bean = list.get(position);
		// The sign time is converted for display by Tools.getFormatDate4 rather than shown raw.
		holder.tv_register_time.setText(Tools.getFormatDate4(bean.getSignTime()));
		holder.tv_nickname.setText(bean.getNickName());
		// The count is put into a fixed phrase, so a signCount of 3 shows as "已打卡3次".
		holder.tv_register_times.setText("已打卡" + bean.getSignCount() + "次");
		return convertView;
	}

	/**
	 * Caches the three text views of one row so they are found only once per inflated view.
	 */
	class ViewHolder {
		private TextView tv_register_time;
		private TextView tv_nickname;
		private TextView tv_register_times;
	}
}
