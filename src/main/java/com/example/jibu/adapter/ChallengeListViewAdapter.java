/*
 * Binds a list of Challenge entries to list rows that show start and end dates, a countdown label,
 * a participant count, a status image and a cover picture. getView reuses rows through a
 * ViewHolder kept in the view tag. It derives the countdown from the raw end time string and the
 * current clock, and sets a click listener that opens ChallengeDetailActivity with the row's
 * challenge id. The adapter reads the list it was given by reference, so the list's contents
 * decide the row count and order.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.ChallengeDetailActivity;
import com.example.jibu.entity.Challenge;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChallengeListViewAdapter extends BaseAdapter {

	private List<Challenge> challenges;
	private Context context;
	private LayoutInflater inflater;

	public ChallengeListViewAdapter(Context context, List<Challenge> challenges) {
		this.context = context;
		this.challenges = challenges;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return challenges.size();
	}

	@Override
	public Object getItem(int position) {
		return challenges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order.
		return position;
	}
	/**
	 * Caches the row's child views so lookups happen only when a row is first inflated.
	 */
	class ViewHolder{
		ImageView iv_challenge_bg;
		ImageView iv_underway;
		TextView tv_challenge_starttime;
		TextView tv_challenge_endtime;
		TextView tv_detail;
		TextView tv_people;
		TextView tv_enlisttime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_challenge_item, null);
			holder=new  ViewHolder();
			holder.iv_challenge_bg=(ImageView) convertView.findViewById(R.id.iv_challenge_bg);
			holder.iv_underway=(ImageView) convertView.findViewById(R.id.iv_underway);
			holder.tv_challenge_starttime=(TextView) convertView.findViewById(R.id.tv_challenge_starttime);
			holder.tv_challenge_endtime=(TextView) convertView.findViewById(R.id.tv_challenge_endtime);
			holder.tv_detail=(TextView) convertView.findViewById(R.id.tv_challenge_detail);
			holder.tv_people=(TextView) convertView.findViewById(R.id.tv_challenge_people);
			holder.tv_enlisttime=(TextView) convertView.findViewById(R.id.tv_challenge_enlist);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//挑战的开始时间和结束时间
		holder.tv_challenge_starttime.setText(Tools.getFormatDate2(challenges.get(position).getStartTime()));//起始日期
		// Both dates pass through Tools.getFormatDate2 for display, while the countdown below
		// parses the unformatted end time.
		holder.tv_challenge_endtime.setText(Tools.getFormatDate2(challenges.get(position).getEndTime()));//结束日期
		holder.tv_detail.setText("查看详情 >"); //详情
		try {
			long currentTime = System.currentTimeMillis();
			// The end time must match yyyy-MM-dd HH:mm:ss. Otherwise parse throws, the stack trace
			// is printed and the countdown label keeps whatever text it already had.
			long endTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(challenges.get(position).getEndTime() ).getTime();
			// Days left round up because one is added to the whole days. For example, 30 hours
			// left gives 30/24 = 1, plus 1 = 2, and 10 minutes left gives 0 + 1 = 1. An end time
			// at or before now gives 0.
			long bufferTime = endTime <= currentTime ? 0 : ((endTime - currentTime)/1000/60/60/24)+1;
			if(bufferTime <= 0){
				holder.tv_enlisttime.setText("活动已结束");
			}else{
				if(bufferTime == 1){
					holder.tv_enlisttime.setText("离活动结束还有一天");
				}else if(bufferTime == 2){
					holder.tv_enlisttime.setText("离活动结束还有两天");
				}else if(bufferTime == 3){
					holder.tv_enlisttime.setText("离活动结束还有三天");
				}else{
					// More than three days left shows only the in-progress label, with no count.
					holder.tv_enlisttime.setText("活动进行中");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		holder.tv_people.setText("已有"+challenges.get(position).getMemberCount()+"人参与");  //参与人数
		// Statuses 0, 1 and 2 each select a drawable; any other value matches no case and leaves
		// the image view as it was.
		switch (challenges.get(position).getStatus()) {
		case 0:
			holder.iv_underway.setImageResource(R.drawable.chellenge_pic2);
			break;
		case 1:
			holder.iv_underway.setImageResource(R.drawable.chellenge_pic0);
			break;
		case 2:
			holder.iv_underway.setImageResource(R.drawable.chellenge_pic1);
			break;
		}
		
		//挑战的图片
		String uri = GlobalConsts.getServer() + "/app/upload/images/" + challenges.get(position).getLogoUrl();
		// The cover URL is the server base, the fixed upload path and the challenge's logo file
		// name, loaded with the "challenge" display options.
		ImageLoader.getInstance().displayImage(uri, holder.iv_challenge_bg, ImageLoaderOptionUtil.getImageDisplayOption("challenge"));
		//点击挑战跳转到对应的挑战详情那里去
		convertView.setOnClickListener(new View.OnClickListener() {
			
			// The listener is replaced on every bind, so a recycled row opens the challenge it
			// currently shows, not the one it showed before.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ChallengeDetailActivity.class);
				// position is final so the listener can capture it. The entry is read at click
				// time, so the id is whatever the list holds at that index when the click happens.
				intent.putExtra("id", challenges.get(position).getId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
