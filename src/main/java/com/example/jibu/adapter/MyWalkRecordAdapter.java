/*
 * Lists the user's walk records, one row per MyRecord, showing date, steps, distance and calories.
 * Distance and calories go through Tools.formatDouble before a unit suffix is added. Views are
 * recycled, but the four text views are looked up on each bind.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.util.Tools;

import java.util.List;

/*
 * 我的步行记录
 */
public class MyWalkRecordAdapter extends BaseAdapter {
	private List<MyRecord> list;
	private LayoutInflater inflater;

	public MyWalkRecordAdapter(Context context, List<MyRecord> list) {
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
			// Inflation happens only when no recycled row is available, and rows are always fully
			// rebound below.
			convertView = inflater.inflate(R.layout.listview_myrecord_item, null);
		}
		// The start time is shown as stored. The step count gets "步" appended, so 5000 shows as
		// "5000步". Km and calories are formatted by Tools.formatDouble and then get "公里" and "卡".
		MyRecord record = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(record.getStartTime());
		((TextView) convertView.findViewById(R.id.tv_steps)).setText(record.getTotalStep() + "步");
		((TextView) convertView.findViewById(R.id.tv_km)).setText(Tools.formatDouble(record.getTotalKm()) + "公里");
		((TextView) convertView.findViewById(R.id.tv_calories)).setText(Tools.formatDouble(record.getTotalKaluri()) + "卡");
		return convertView;
	}
}
