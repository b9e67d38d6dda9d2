/*
 * Binds ExchangeRecord entries to rows showing when an exchange happened, what was exchanged and
 * the score spent. Rows reuse a ViewHolder cached in the view tag and get no click handler.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ExchangeRecord;
import com.example.jibu.util.Tools;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {
	 private Context context;
     private List<ExchangeRecord> list;
     
	public ExchangeRecordAdapter(Context context, 
			List<ExchangeRecord> list) {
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
		// A new row is inflated and its four text views cached; recycled rows skip this.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=View.inflate(context, R.layout.listview_exchange_record_item, null);
			vh.tv_exchange_date=(TextView) convertView.findViewById(R.id.tv_exchange_date);
			vh.tv_exchange_time=(TextView) convertView.findViewById(R.id.tv_exchange_time);
			vh.tv_exchange_goods=(TextView) convertView.findViewById(R.id.tv_exchange_goods);
			vh.tv_lose_score=(TextView) convertView.findViewById(R.id.tv_lose_score);
			convertView.setTag(vh);
		}
		vh=(ViewHolder) convertView.getTag();
		// The same createTime string feeds two views: Tools.getFormatDate2 formats it for the
		// date, and the next line cuts it raw for the time.
		vh.tv_exchange_date.setText(Tools.getFormatDate2(list.get(position).getCreateTime()));
		// Takes every character from index 10 on, so createTime must be at least 10 characters
		// long or substring throws StringIndexOutOfBoundsException.
		vh.tv_exchange_time.setText(list.get(position).getCreateTime().substring(10));
		vh.tv_exchange_goods.setText(list.get(position).getName());
		  vh.tv_lose_score.setText(String.valueOf(list.get(position).getScore())); 
		return convertView;
	}
	
	class ViewHolder{
		public  TextView tv_exchange_date,tv_exchange_time,tv_exchange_goods,tv_lose_score;
	}

}
