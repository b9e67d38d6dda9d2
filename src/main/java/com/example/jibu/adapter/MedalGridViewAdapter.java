/*
 * Fills a medal grid with each medal's icon and name from a list held by reference. getView
 * inflates a cell once, caches its two child views in a ViewHolder stored as the view tag, and on
 * reuse only rebinds the image and text.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.MedalList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 勋章墙：勋章图标与名称
 */
public class MedalGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<MedalList> list;

	public MedalGridViewAdapter(Context context, List<MedalList> list) {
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.gridview_medal_item, null);
			vh.iv_medal = (ImageView) convertView.findViewById(R.id.iv_medal);
			vh.tv_medal = (TextView) convertView.findViewById(R.id.tv_medal);
			convertView.setTag(vh);
		}
		// Read back for both new and recycled cells, since the tag is set when a cell is created.
		vh = (ViewHolder) convertView.getTag();
		// Medal icons come from a different upload path than user pictures and use the "medal"
		// display option.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + list.get(position).getIcon(),
				vh.iv_medal, ImageLoaderOptionUtil.getImageDisplayOption("medal"));
		vh.tv_medal.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * Holds a cell's child views so findViewById runs only once per cell.
	 */
	class ViewHolder {
		public ImageView iv_medal;
		public TextView tv_medal;
	}
}
