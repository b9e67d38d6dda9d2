/*
 * Adapter that turns MyRecord entries into listview_runrecord_item rows for either the running or
 * the riding record list. flag picks the row icon: Sign.RUN_RECORD shows the running picture and
 * any other value the riding one. Rows come from convertView when one is offered, and every field
 * is set on each call so a reused row never keeps another record's values.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.util.Sign;
import com.example.jibu.util.Tools;

import java.util.List;

/*
 * 我的跑步（flag 11）、骑行（flag 12）记录
 */
public class RunAndRideRecordAdapter extends BaseAdapter {
	private List<MyRecord> list;
	private LayoutInflater inflater;
	private int flag;

	public RunAndRideRecordAdapter(Context context, List<MyRecord> list, int flag) {
		this.list = list;
		this.flag = flag;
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
		// The position serves as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_runrecord_item, null);
		}
		// Total time is multiplied by 1000L before formatting (90 becomes 90000) in long
		// arithmetic; distance and calories go through Tools.formatDouble with fixed unit
		// suffixes.
		MyRecord record = list.get(position);
		((ImageView) convertView.findViewById(R.id.img_type)).setImageResource(flag == Sign.RUN_RECORD ? R.drawable.index_pic3 : R.drawable.index_pic2);
		((TextView) convertView.findViewById(R.id.tvtime)).setText(record.getStartTime());
		((TextView) convertView.findViewById(R.id.tv_totalTime)).setText(Tools.getFormatTime(record.getTotalTime() * 1000L));
		((TextView) convertView.findViewById(R.id.tv_km)).setText(Tools.formatDouble(record.getTotalKm()) + "公里");
		((TextView) convertView.findViewById(R.id.tv_calories)).setText(Tools.formatDouble(record.getTotalKaluri()) + "卡");
		return convertView;
	}
}
