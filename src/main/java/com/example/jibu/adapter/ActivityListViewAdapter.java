/*
 * Fills list rows from ActivityList entries, inflating the row layout once and then reusing it
 * through a tagged ViewHolder. Each bind copies the name, member count, a shortened start-to-end
 * time range, the address and the click count into text views. It also picks a type icon and a
 * status label from integer codes, and hands the logo URL, built from the configured server
 * address, to the shared ImageLoader instance for display.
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
import com.example.jibu.entity.ActivityList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityListViewAdapter extends BaseAdapter {

	private List<ActivityList> list;
	private Context context;
	private LayoutInflater inflater;

	public ActivityListViewAdapter(Context context, List<ActivityList> list) {
		this.context = context;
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
	/**
	 * Holds the row's ten child views; it is created only when a new row is inflated and is
	 * recovered from the tag when a row is reused.
	 */
	class ViewHolder{
		ImageView iv_Activity;
		ImageView iv_Type;
		TextView tv_Theme;
		TextView tv_Underway;
		TextView tv_People;
		ImageView iv_Time;
		TextView tv_Time;
		ImageView iv_Address;
		TextView tv_Address;
		TextView tv_seeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_activity_item, null);
			holder=new  ViewHolder();
			holder.iv_Activity=(ImageView) convertView.findViewById(R.id.iv_activity);
			holder.iv_Type=(ImageView) convertView.findViewById(R.id.iv_Type);
			holder.tv_Theme=(TextView) convertView.findViewById(R.id.tv_Theme);
			holder.tv_Underway=(TextView) convertView.findViewById(R.id.tv_Underway);
			holder.tv_People=(TextView) convertView.findViewById(R.id.tv_People);
			holder.iv_Time=(ImageView) convertView.findViewById(R.id.iv_time);
			holder.tv_Time=(TextView) convertView.findViewById(R.id.tv_Time);
			holder.iv_Address=(ImageView) convertView.findViewById(R.id.iv_address);
			holder.tv_Address=(TextView) convertView.findViewById(R.id.tv_Address);
			holder.tv_seeCount=(TextView) convertView.findViewById(R.id.tv_seeCount);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ActivityList mActivityList = list.get(position);
		// substring(5, 16) keeps characters 5 through 15; for a string in the form yyyy-MM-dd
		// HH:mm:ss this leaves MM-dd HH:mm, dropping the year and the seconds. A value shorter
		// than 16 characters throws StringIndexOutOfBoundsException.
		String startTime=mActivityList.getStartTime().substring(5, 16);
		String endTime=mActivityList.getEndTime().substring(5, 16);
		
		holder.tv_Theme.setText(mActivityList.getName()); //名称
		holder.tv_People.setText(mActivityList.getMemberCount()+"人");  //人数
		holder.iv_Time.setImageResource(R.drawable.activity_picdate);  //时间前logo
		holder.tv_Time.setText(startTime+"至"+endTime);
		holder.iv_Address.setImageResource(R.drawable.activity_picadd);
		holder.tv_Address.setText(mActivityList.getAddress());  //地址
		holder.tv_seeCount.setText(mActivityList.getClickCount()+"次"); //围观次数
		
		// Movement types 1 and 2 each choose an icon; any other value sets none, which leaves the
		// icon from a recycled row in place.
		switch (list.get(position).getMovementType()){
		//区分是跑步类型还是走路类型
		case 1:
			holder.iv_Type.setImageResource(R.drawable.activity_zl);
			break;
		case 2:
			holder.iv_Type.setImageResource(R.drawable.activity_pb);
			break;
		}
		// Statuses 0, 1 and 2 map to not started, in progress and ended; any other value leaves
		// the previous text on a reused row.
		switch (list.get(position).getStatus()){
		//区分活动状态
		case 0:
			holder.tv_Underway.setText("未开始");
			
			break;
		case 1:
			holder.tv_Underway.setText("正在进行");
			break;
		case 2:
			holder.tv_Underway.setText("已结束");
			break;
		}
		
		//地址拼接
		String uri = GlobalConsts.getServer() + "/app/upload/images/" + mActivityList.getLogoUrl();
		ImageLoader.getInstance().displayImage(uri, holder.iv_Activity, ImageLoaderOptionUtil.getImageDisplayOption("activity_list"));
		
		return convertView;
	}

}
