/*
 * Binds a list of ActivityAssess entries to list rows, one row per entry in list order. The list
 * is kept by reference, so getCount and getItem read it directly. getView inflates a row layout
 * only when no recycled view is offered and caches its child views in a ViewHolder stored as the
 * row's tag. On every call it fills that holder from the entry at the requested position,
 * including a gender label and an avatar that ImageLoader loads from the server.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ActivityAssess;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class ActivityAssessListViewAdapter extends BaseAdapter {

	private List<ActivityAssess> assess;
	private Context context;
	private LayoutInflater inflater;

	public ActivityAssessListViewAdapter(Context context, List<ActivityAssess> assess) {
		this.context = context;
		this.assess = assess;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return assess.size();
	}

	@Override
	public Object getItem(int position) {
		return assess.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order rather than any field of
		// the entry.
		return position;
	}
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated, not
	 * each time it is rebound.
	 */
	class ViewHolder{
		ImageCircleView iv_userImg;
		TextView tv_userName; 
		TextView tv_gender; 
		TextView tv_userScore; 
		TextView tv_time; 
		TextView tv_content; 
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_activityassess_item, null);
			holder=new  ViewHolder();
			holder.iv_userImg=(ImageCircleView) convertView.findViewById(R.id.iv_assess_userImg);
			holder.tv_userName=(TextView) convertView.findViewById(R.id.tv_assess_userName);
			holder.tv_gender=(TextView) convertView.findViewById(R.id.tv_assess_gender);
			holder.tv_userScore=(TextView) convertView.findViewById(R.id.tv_assess_userScore);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_assess_time);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_assess_content);
			
			// Storing the holder as the tag is what lets a recycled convertView hand its views
			// back in the else branch.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ActivityAssess activityAssess = assess.get(position);
		holder.tv_userName.setText(activityAssess.getUserName());
		holder.tv_userScore.setText(String.valueOf(activityAssess.getTotalScore()));
		holder.tv_time.setText(activityAssess.getCreateTime()); 
		holder.tv_content.setText(activityAssess.getContent());
		String gender;
		// Only the exact value "M" gives the male label; any other value shows the female label.
		if(activityAssess.getGender().equals("M")){
			gender = "男";
		}else{
			gender = "女";
		}
		holder.tv_gender.setText(gender);
		//用户头像
		String userIcon = GlobalConsts.getServer() + "/app/upload/images/" + activityAssess.getUserIcon();
		// The avatar URL is the server base, the fixed upload path and the entry's icon file name,
		// for example base + "/app/upload/images/" + "a.png".
		ImageLoader.getInstance().displayImage(userIcon, holder.iv_userImg, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
		
		return convertView;
	}

}
