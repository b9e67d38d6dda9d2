/*
 * Shows the points ranking, one row per ScoreRank, with rank number, avatar, name and total score.
 * The rank number comes from the row position and not from the data, so the caller must pass the
 * list already in rank order. A ViewHolder in the row tag caches the four child views, and the
 * avatar is loaded asynchronously through Universal Image Loader.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ScoreRank;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 积分排行：名次、头像、昵称、积分
 */
public class ScoreRankAdapter extends BaseAdapter {
	private Context context;
	private List<ScoreRank> list;

	public ScoreRankAdapter(Context context, List<ScoreRank> list) {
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
			convertView = View.inflate(context, R.layout.listview_score_rank_item, null);
			vh.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
			vh.iv_rank_userImg = (ImageView) convertView.findViewById(R.id.iv_rank_userImg);
			vh.tv_rank_userName = (TextView) convertView.findViewById(R.id.tv_rank_userName);
			vh.tv_totalpoint = (TextView) convertView.findViewById(R.id.tv_totalpoint);
			convertView.setTag(vh);
		}
		// The tag is read after the null branch too, so a newly created row and a recycled one go
		// through the same binding code.
		vh = (ViewHolder) convertView.getTag();
		// Position 0 shows as "1" and position 9 as "10". Equal scores still get different numbers
		// because only the index is used.
		vh.tv_ranking.setText(String.valueOf(position + 1));
		// The avatar URL is the server base, then "/hirun/upload/images/", then the user's icon
		// name, loaded with the "userImg" display options.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + list.get(position).getUserIcon(),
				vh.iv_rank_userImg, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
		vh.tv_rank_userName.setText(list.get(position).getUserName());
		// The score goes through String.valueOf because setText(int) would treat the number as a
		// string resource id.
		vh.tv_totalpoint.setText(String.valueOf(list.get(position).getTotalScore()));
		return convertView;
	}

	/**
	 * Holds the rank, name and score text views and the avatar image of one row.
	 */
	class ViewHolder {
		public TextView tv_ranking, tv_rank_userName, tv_totalpoint;
		public ImageView iv_rank_userImg;
	}
}
