/*
 * Binds HealthNews entries to the same row layout HealthListAdapter uses, showing image, title,
 * content, time and click count. A tap opens NewsContentActivity with flag 1 and the entry's id,
 * title and content. Each row caches its views in a ViewHolder tag on first inflation and is
 * rebound from the shared list on every getView call.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.NewsContentActivity;
import com.example.jibu.entity.HealthNews;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthNewsAdapter extends BaseAdapter {

	private Context context;

	private List<HealthNews> list;

	public HealthNewsAdapter(Context context, List<HealthNews> list) {
		this.context = context;

		// Held by reference, so changes to the caller's list show here once the adapter is
		// notified.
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

		// Ids are positions, not news ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Recycled rows skip inflation and view lookup.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.listview_health_news_item, null);

			vh.iv_healthImg = (ImageView) convertView
					.findViewById(R.id.iv_healthImg);
			vh.tv_healthTitle = (TextView) convertView
					.findViewById(R.id.tv_healthTitle);
			vh.tv_healthInfo = (TextView) convertView
					.findViewById(R.id.tv_healthInfo);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_browsetimes = (TextView) convertView
					.findViewById(R.id.tv_browsetimes);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		String ImgUrl=GlobalConsts.getServer() + "/app/upload/images/"+list.get(position).getImgUrl();
		ImageLoader.getInstance().displayImage(ImgUrl ,vh.iv_healthImg,ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
		vh.tv_healthTitle.setText(list.get(position).getTitle());
		// Full content fills the info view, where HealthListAdapter uses the summary.
		vh.tv_healthInfo.setText(list.get(position).getContent());
		vh.tv_time.setText(list.get(position).getCreateTime());
		vh.tv_browsetimes.setText(String.valueOf(list.get(position).getClickCount()));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-read at click time; with an empty list the tap does nothing.
				if (list.size() != 0) {
					Intent intent = new Intent(context,
							NewsContentActivity.class);
					// Flag 1 here versus 2 in HealthListAdapter, with the id, title and full
					// content as the other extras.
					intent.putExtra("flag", 1);
					intent.putExtra("healthId", list.get(position).getId());
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("content", list.get(position).getContent());
					context.startActivity(intent);

				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_healthImg;
		TextView tv_healthTitle, tv_healthInfo, tv_time, tv_browsetimes;
	}
}
