package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.Health;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class HealthListViewAdapter extends BaseAdapter{

	private Context context;
	private List<Health> list;
	private LayoutInflater inflater;
	public HealthListViewAdapter(Context context, List<Health> list) {
		this.context = context;
		this.list=list;
		inflater=LayoutInflater.from(context);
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
		holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.listview_health_item, null);
			holder=new ViewHolder();
			holder.iv_hlImg=(ImageCircleView) convertView.findViewById(R.id.iv_hlImg);
			holder.tv_newInfo=(TextView) convertView.findViewById(R.id.tv_newInfo);
			holder.tv_hlCategory=(TextView) convertView.findViewById(R.id.tv_hlCategory);
			holder.tv_hlDetail=(TextView) convertView.findViewById(R.id.tv_hlDetail);
			holder.tv_totalNumber=(TextView) convertView.findViewById(R.id.tv_totalNumber);
			
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		String icon = list.get(position).getIcon();
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/"+icon, holder.iv_hlImg,ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
		holder.tv_hlCategory.setText(list.get(position).getName());
		holder.tv_hlDetail.setText(list.get(position).getDescription());
		holder.tv_totalNumber.setText("("+list.get(position).getTotalNumber()+")");
		int unReadCount=list.get(position).getUnReadCount();
		if(unReadCount==0){
			holder.tv_newInfo.setVisibility(View.GONE);
		}else if(unReadCount>=100){
			holder.tv_newInfo.setText("99+");
			holder.tv_newInfo.setVisibility(View.VISIBLE);
		}else{
			holder.tv_newInfo.setVisibility(View.VISIBLE);
			holder.tv_newInfo.setText(String.valueOf(unReadCount));
		}
		
		return convertView;
	}

	
	private ViewHolder holder;
	class ViewHolder{
		ImageCircleView iv_hlImg;
		TextView tv_newInfo,tv_hlCategory,tv_hlDetail,tv_totalNumber;
	}
}
