/*
 * Shows Circle entries as list rows and opens AddThisCircleActivity for the tapped circle. The
 * Type passed at construction switches every row between two looks: Type 1 hides the member count
 * and shows an arrow, and any other value shows the count and hides the arrow. Rows are recycled
 * through a tagged ViewHolder. Each bind loads the circle icon through ImageLoader and reattaches
 * the click listener.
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
import com.example.jibu.activity.AddThisCircleActivity;
import com.example.jibu.entity.Circle;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class CircleListViewAdapter extends BaseAdapter {

	private List<Circle> list;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; getView treats only the value 1 specially.
	 */
	private int Type;
	private LayoutInflater inflater;

	public CircleListViewAdapter(Context context, List<Circle> list, int Type) {
		this.context = context;
		this.list = list;
		this.Type = Type;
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
	class ViewHolder{
		ImageCircleView iv_circleImg;
		TextView tv_circleName;
		TextView tv_circleMembers;
		TextView tv_circleInfo;
		ImageView iv_click;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_circle_item, null);
			holder=new  ViewHolder();
			holder.iv_circleImg=(ImageCircleView) convertView.findViewById(R.id.iv_circleImg);
			holder.tv_circleName=(TextView) convertView.findViewById(R.id.tv_circleName);
			holder.tv_circleMembers=(TextView) convertView.findViewById(R.id.tv_circleMembers);
			holder.tv_circleInfo=(TextView) convertView.findViewById(R.id.tv_circleInfo);
			holder.iv_click=(ImageView) convertView.findViewById(R.id.iv_click);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Circle circle = list.get(position);
		holder.tv_circleName.setText(circle.getName());
		holder.tv_circleInfo.setText(circle.getNews());
		
		// Both branches set both visibilities, so a recycled row never keeps the wrong
		// combination; the count text is written only when it is shown.
		if(Type==1){
			//type==1时隐藏人数，显示箭头
			holder.tv_circleMembers.setVisibility(View.GONE);//圈子人数
			holder.iv_click.setVisibility(View.VISIBLE);//进入圈子前的箭头图片
		}else{
			holder.tv_circleMembers.setVisibility(View.VISIBLE);//圈子人数
			holder.iv_click.setVisibility(View.GONE);//进入圈子前的箭头图片
			holder.tv_circleMembers.setText(circle.getMemberCount()+"人参加");
		}
		
		
		//圈子头像
		String userIcon = GlobalConsts.getServer() + "/app/upload/images/" + circle.getIcon();
		ImageLoader.getInstance().displayImage(userIcon, holder.iv_circleImg, ImageLoaderOptionUtil.getImageDisplayOption("circle"));
		//点击对应的圈子进入对应的圈子（添加中的）
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				intent.setClass(context, AddThisCircleActivity.class); 
			    intent.putExtra("circleId", list.get(position).getId());  
			    context.startActivity(intent);
				
			}
		});
		return convertView;
	}

}
