/*
 * Binds a list of AccountBind entries into the rows of a list view, one row per entry. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag. Each row shows a logo and a
 * label chosen by the entry's login type, plus a status text and color chosen by its bind flag.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.AccountBind;

import java.util.List;

public class AccountBindAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<AccountBind> list;
	
	public AccountBindAdapter(Context context,List<AccountBind> list){
		this.context=context;
		this.list=list;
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
	 * Caches the three child views so that a recycled row skips findViewById; it is stored as the
	 * row's tag and read back on every call.
	 */
	class ViewHolder{
		ImageView iv_account_logo;
		TextView tv_account_name;
		TextView tv_isBind;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.listview_account_bind_item, null);
			vh.iv_account_logo = (ImageView) convertView.findViewById(R.id.iv_account_logo);
			vh.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
			vh.tv_isBind = (TextView) convertView.findViewById(R.id.tv_isBind);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		
		//绑定账号的logo
		switch(list.get(position).getLoginType()){
		case 0:
			vh.iv_account_logo.setImageResource(R.drawable.set_bd1_pic0);
			vh.tv_account_name.setText("Q Q 账号");
			break;
		case 1:
			vh.iv_account_logo.setImageResource(R.drawable.set_bd1_pic1);
			vh.tv_account_name.setText("微信账号");
			break;
		case 2:
			vh.iv_account_logo.setImageResource(R.drawable.set_bd1_pic2);
			vh.tv_account_name.setText("微博账号");
			break;
		case 3:
			vh.iv_account_logo.setImageResource(R.drawable.set_bd1_pic4);
			vh.tv_account_name.setText("手机账号");
			break;
		}
		//绑定和解绑 的状态，绑定的是  ：解绑；未绑定的是 ：未绑定，
		if(list.get(position).isBind()){
			vh.tv_isBind.setTextColor(Color.parseColor("#878787"));//绑定的状态下 显示  解绑
			vh.tv_isBind.setText("解绑");
		}else{
			vh.tv_isBind.setTextColor(Color.parseColor("#21B593"));//解绑的状态下 显示  未绑定
			vh.tv_isBind.setText("未绑定");
		}
		return convertView;
	}

}
