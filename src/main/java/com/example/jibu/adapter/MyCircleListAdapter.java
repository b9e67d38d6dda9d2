/*
 * Shows the circles in the user overview, one row each with a name and an icon. The name is set
 * directly. The icon is loaded asynchronously by Universal Image Loader from a URL made of the
 * server base and the icon's file name. A recycled row is rebound on every call, so it never keeps
 * the previous entry's name.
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
import com.example.jibu.entity.MyCircleList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 用户总览中的俱乐部列表
 */
public class MyCircleListAdapter extends BaseAdapter {

	private List<MyCircleList> list;
	private LayoutInflater inflater;

	public MyCircleListAdapter(Context context, List<MyCircleList> list) {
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
			// The row layout is inflated only when no recycled view is passed in.
			convertView = inflater.inflate(R.layout.listview_mycirclelist_item, null);
		}
		ImageView iv_myCircleImg = (ImageView) convertView.findViewById(R.id.iv_myCircleImg);
		TextView tv_myCircleName = (TextView) convertView.findViewById(R.id.tv_myCircleName);
		MyCircleList circle = list.get(position);
		tv_myCircleName.setText(circle.getName());
		// The URL is GlobalConsts.getServer(), then "/app/upload/images/", then the icon name, so
		// getIcon() must return a bare file name. This path differs from the
		// "/hirun/upload/images/" path used by the rank and topic adapters. The "circle" key
		// selects the display options returned by ImageLoaderOptionUtil.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/" + circle.getIcon(), iv_myCircleImg, ImageLoaderOptionUtil.getImageDisplayOption("circle"));
		return convertView;
	}

}
