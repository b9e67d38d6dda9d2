/*
 * Binds a list of MessageList entries to the rows of a ListView. Each new row inflates
 * listview_messagelist_item once and caches its child views in a ViewHolder stored as the view's
 * tag, so reused rows skip the lookups. getView fills in the sender name, the creation time and an
 * avatar that the shared ImageLoader fetches from the server's upload path. It picks the body text
 * from the type given at construction. The list is kept by reference, so the adapter reads
 * whatever the caller's list holds at bind time.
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
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class PrivateMessageListViewAdapter extends BaseAdapter {

	private Context context;
	private List<MessageList> list;
	private LayoutInflater inflater;
	private int type; // 消息的类型，1显示message，2显示content

	/**
	 * The list must be non-null, because getCount and getView use it without a check.
	 */
	public PrivateMessageListViewAdapter(Context context,
			List<MessageList> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
		// The row id is simply the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row pays for the findViewById calls; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_messagelist_item,
					null);
			holder = new ViewHolder();
			holder.iv_messageImg = (ImageCircleView) convertView
					.findViewById(R.id.iv_messageImg);
			holder.tv_messageName = (TextView) convertView
					.findViewById(R.id.tv_messageName);
			holder.tv_messageContent = (TextView)convertView.findViewById(R.id.tv_messageContent);
			holder.tv_messageTime = (TextView) convertView
					.findViewById(R.id.tv_messageTime);
			holder.tv_msgCount = (TextView) convertView.findViewById(R.id.tv_msgCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageList bean = list.get(position);
		holder.tv_messageName.setText(bean.getFromUserName());
		
		holder.tv_messageTime.setText(bean.getCreateTime());
		// This sets the message as the default body. Type 1 or 2 overwrites it in the switch
		// below, and any other type value leaves the message showing.
		holder.tv_messageContent.setText(bean.getMessage());
		// 用户头像
		String url = GlobalConsts.getServer() + "/app/upload/images/" + bean.getFromUserIcon();
		// This runs on every bind, including recycled rows, so the image view is pointed at the
		// current row's URL rather than the previous one.
		ImageLoader.getInstance().displayImage(url, holder.iv_messageImg,
				ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
		bean.getIsRead();

		switch (type) {
		case 1:
			holder.tv_messageContent.setText(bean.getMessage());
			break;
		case 2:
			holder.tv_messageContent.setText(bean.getContent());
			break;
		}
		return convertView;
	}

	/**
	 * A non-static inner class, created once per inflated row and then reused through the view
	 * tag.
	 */
	class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		ImageCircleView iv_messageImg;
		TextView tv_messageName;
		TextView tv_messageContent;
		TextView tv_messageTime;
		TextView tv_msgCount;
	}

}
