/*
 * Binds system messages to list rows. Each row shows the message content and its creation time,
 * both exactly as the entity stores them. Views are recycled, and the two text views are looked up
 * again on each bind.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.MessageList;

import java.util.List;

/*
 * 系统消息列表
 */
public class MessageSystemListViewAdapter extends BaseAdapter {

	private List<MessageList> list;
	private LayoutInflater inflater;

	public MessageSystemListViewAdapter(Context context, List<MessageList> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout is inflated only when the list has no recycled row to hand back.
			convertView = inflater.inflate(R.layout.listview_messagesystem_item, null);
		}
		TextView tv_systemContent = (TextView) convertView.findViewById(R.id.tv_systemContent);
		TextView tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
		// The entry is fetched once and then read for both fields.
		MessageList message = list.get(position);
		tv_systemContent.setText(message.getContent());
		// The creation time is a string and is shown without any formatting, unlike the topic and
		// punch-card adapters, which pass their times through Tools.
		tv_createTime.setText(message.getCreateTime());
		return convertView;
	}

}
