/*
 * Fills a grid with one icon per list entry. Each Integer is used directly as a drawable resource
 * id, so the caller decides which icon stands for each count.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.jibu.R;

import java.util.List;

/**
 * 完成次数图标（实心/空心、花/未完成）
 */
public class TimesGridViewAdapter extends BaseAdapter {
	private List<Integer> list;
	private Context context;

	/**
	 * The parameter order here is list then context, the reverse of the other adapters.
	 */
	public TimesGridViewAdapter(List<Integer> list, Context context) {
		this.list = list;
		this.context = context;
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
			// Cells are inflated only when no recycled view is provided.
			convertView = View.inflate(context, R.layout.gridview_times_item, null);
		}
		ImageView iv_times = (ImageView) convertView.findViewById(R.id.iv_times);
		// The Integer is unboxed for setImageResource, so a null entry would throw a
		// NullPointerException here.
		iv_times.setImageResource(list.get(position));
		return convertView;
	}
}
