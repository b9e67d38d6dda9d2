/*
 * Renders DynamicCommentList entries as comment rows, each with the commenter's round icon, name,
 * time and text. Rows are inflated once and reused through a ViewHolder in the view tag. A row
 * shows the reply label and the target user's name only when the entry's toUserId is nonzero.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class DynamicCommentListAdapter extends BaseAdapter {

	private List<DynamicCommentList> list;
	private Context context;

	public DynamicCommentListAdapter(Context context, List<DynamicCommentList> list) {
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
	
	/**
	 * Holds the six child views of a comment row; tv_huifu and tv_toUserName are always shown or
	 * hidden together.
	 */
	class ViewHolder{
		ImageCircleView iv_userIcon;
		TextView tv_userName;
		TextView tv_huifu;
		TextView tv_toUserName;
		TextView tv_time;
		TextView tv_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.listview_dynamic_commentlist_item_item, null);
			vh.iv_userIcon = (ImageCircleView) convertView.findViewById(R.id.iv_dcommentlist_userIcon);
			vh.tv_userName = (TextView) convertView.findViewById(R.id.tv_dcommentlist_userName);
			vh.tv_huifu = (TextView) convertView.findViewById(R.id.text_huifu);
			vh.tv_toUserName = (TextView) convertView.findViewById(R.id.tv_dcommentlist_toUserName);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_dcommentlist_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_dcommentlist_time);
			convertView.setTag(vh);
		}
		// Reading the tag after the null check yields the holder for both fresh and recycled rows.
		vh = (ViewHolder) convertView.getTag();
		
		String icon = list.get(position).getUserIcon();
		// The icon field is a file name appended to the server address and the upload path; the
		// "userImg" key selects the display options.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/"+icon, vh.iv_userIcon, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
		vh.tv_userName.setText(list.get(position).getUserName());
		vh.tv_time.setText(list.get(position).getCreateTime());
		String content = list.get(position).getContent();
		vh.tv_content.setText(content);
		int toUserId = list.get(position).getToUserId();
		String toUserName = list.get(position).getToUserName();
		// A toUserId of 0 marks a plain comment, so both reply views are hidden; any other id
		// shows them with the target's name. Setting visibility in both branches keeps a reused
		// row from showing a stale reply target.
		if(toUserId == 0){
			vh.tv_huifu.setVisibility(View.GONE);
			vh.tv_toUserName.setVisibility(View.GONE);
		}else{
			vh.tv_huifu.setVisibility(View.VISIBLE);
			vh.tv_toUserName.setVisibility(View.VISIBLE);
			vh.tv_toUserName.setText(toUserName);
		}
		return convertView;
	}
}
