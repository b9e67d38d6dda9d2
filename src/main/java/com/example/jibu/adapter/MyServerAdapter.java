/*
 * Shows the service menu of the "me" page, one row per Me entry, with a local drawable icon and a
 * title. Child views are found once when a row is created and are cached in a ViewHolder stored as
 * the row's tag. Recycled rows reuse that holder instead of calling findViewById again.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.Me;

import java.util.List;

/**
 * 我的服务列表：图标与标题
 */
public class MyServerAdapter extends BaseAdapter {
	private Context context;
	private List<Me> list;

	public MyServerAdapter(Context context, List<Me> list) {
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
		// A fresh row stores its holder as its tag. The tag is then read back on every call, so
		// new rows and recycled rows share one binding path.
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.listview_me_item, null);
			vh.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		// getIcon() supplies a drawable resource id, not a URL, so the image comes from the app's
		// resources with no network load.
		vh.iv_picture.setImageResource(list.get(position).getIcon());
		vh.tv_name.setText(list.get(position).getTitle());
		return convertView;
	}

	/**
	 * A non-static inner holder, so each instance also keeps a reference to the adapter. It exists
	 * only to cache the two child views of one row.
	 */
	class ViewHolder {
		public ImageView iv_picture;
		public TextView tv_name;
	}
}
