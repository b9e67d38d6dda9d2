/*
 * Shows uploaded pictures in a grid, one cell per file name, loading each from the server's upload
 * folder. The list is held by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 动态的图片九宫格
 */
public class GridViewAdapter extends BaseAdapter {

	private List<String> list;	//图片文件名
	private LayoutInflater inflater;

	public GridViewAdapter(Context context, List<String> list) {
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
		// Recycled cells are reused; only new ones are inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_icon_item, null);
		}
		ImageView iv_publicshare_icon = (ImageView) convertView.findViewById(R.id.iv_publicshare_icon);
		// The URL is the server root, the upload path and the file name; no display options are
		// passed, so ImageLoader's defaults apply.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/" + list.get(position), iv_publicshare_icon);
		return convertView;
	}

}
