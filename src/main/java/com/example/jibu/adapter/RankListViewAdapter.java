/*
 * Binds WalkRank entries to leaderboard rows, where list order is the ranking and position 0 is
 * first place. Each row shows an avatar, the user name and either total steps or total kilometres,
 * depending on runType. The first three positions show a medal image and all other positions show
 * their one-based rank number. Rows are inflated once and reused through a ViewHolder tag.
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
import com.example.jibu.entity.WalkRank;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankListViewAdapter extends BaseAdapter {
	private List<WalkRank> list;
	private LayoutInflater inflater;
	private Context context;
	private int runType; // 1显示步数，其他显示公里数

	/**
	 * A null list is replaced with an empty one so getCount returns 0. A null context leaves
	 * inflater null, which getView checks.
	 */
	public RankListViewAdapter(Context context, List<WalkRank> list, int runType) {
		this.context = context;
		if(list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<WalkRank>();
		}
		this.runType = runType;
		if(context != null) {
			inflater = LayoutInflater.from(context);
		}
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
		// Without an inflater, convertView is returned unchanged, which is null when no recycled
		// row is offered.
		if(inflater != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.listview_rank_item, null);
				holder = new ViewHolder();
				holder.iv_userImg = (ImageView) convertView
						.findViewById(R.id.iv_rank_userImg);
				holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_rank_userName);
				holder.tv_steps = (TextView) convertView
						.findViewById(R.id.tv_rank_steps);
				holder.tv_bu = (TextView) convertView.findViewById(R.id.tv_rank_bu);
				holder.iv_ranking = (ImageView) convertView.findViewById(R.id.iv_ranking);
				holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position doubles as the rank, so the caller must supply the list already sorted.
			WalkRank bean = list.get(position);
			
			ImageLoader.getInstance().displayImage(
					GlobalConsts.getServer() + "/app/upload/images/" + bean.getUserIcon(), holder.iv_userImg,
					ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
			holder.tv_userName.setText(bean.getUserName());
			// For example, with runType 1 and totalStep 8000 the row shows "8000" and "步". Any
			// other runType shows totalKm with "公里".
			if(runType == 1 ) {
				holder.tv_steps.setText(String.valueOf(bean.getTotalStep()));
				holder.tv_bu.setText("步");
			} else {
				holder.tv_steps.setText(String.valueOf(bean.getTotalKm()));
				holder.tv_bu.setText("公里");
			}
			// 前三名显示奖牌图片，其余显示名次数字
			switch (position) {
			// Every case sets the visibility of both ranking views, because a recycled row may
			// still show the other view from its previous position.
			case 0:
				holder.tv_ranking.setVisibility(View.GONE);
				holder.iv_ranking.setVisibility(View.VISIBLE);
				holder.iv_ranking.setImageResource(R.drawable.ranking_pic4);
				break;
			case 1:
				holder.tv_ranking.setVisibility(View.GONE);
				holder.iv_ranking.setVisibility(View.VISIBLE);
				holder.iv_ranking.setImageResource(R.drawable.ranking_pic5);
				break;
			case 2:
				holder.tv_ranking.setVisibility(View.GONE);
				holder.iv_ranking.setVisibility(View.VISIBLE);
				holder.iv_ranking.setImageResource(R.drawable.ranking_pic6);
				break;
			default:
				holder.iv_ranking.setVisibility(View.GONE);
				holder.tv_ranking.setVisibility(View.VISIBLE);
				// The rank is shown one-based, so position 3 displays "4".
				holder.tv_ranking.setText(String.valueOf(position+1));
				break;
			}
		}
		return convertView;
	}

	/**
	 * The fields are filled once when a row is inflated, then read back on reuse.
	 */
	class ViewHolder {
		ImageView iv_userImg;
		TextView tv_userName;
		TextView tv_steps;
		TextView tv_bu;
		TextView tv_ranking;
		ImageView iv_ranking;
	}

}
