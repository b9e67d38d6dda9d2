/*
 * Lists topics, one row per Topic, with image, title, content, author and time, view count and
 * comment count. A ViewHolder in the row tag caches the six views. Each bind fills the text, loads
 * the image asynchronously from the server, and attaches a click listener that opens TopicActivity
 * for that row's topic. The context passed in is used both for inflating rows and for starting
 * that activity.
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
import com.example.jibu.activity.TopicActivity;
import com.example.jibu.entity.Topic;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 话题列表（圈子详情、热门话题）
 */
public class TopicListViewAdapter extends BaseAdapter {

	private List<Topic> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The context is kept, not just the inflater, because the click listener needs it to start
	 * TopicActivity.
	 */
	public TopicListViewAdapter(Context context, List<Topic> list) {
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
	 * Caches the image and the five text views of a topic row, so each is found only once per
	 * inflated view.
	 */
	class ViewHolder {
		ImageView iv_topicImg;
		TextView tv_topicTheme;
		TextView tv_topicInfo;
		TextView tv_userTime;
		TextView tv_browseNumber;
		TextView tv_commentNumber;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and tagged only with a new row. The else branch depends on every
		// recycled row carrying that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_topic_item, null);
			holder = new ViewHolder();
			holder.iv_topicImg = (ImageView) convertView.findViewById(R.id.iv_topicImg);
			holder.tv_topicTheme = (TextView) convertView.findViewById(R.id.tv_topicTheme);
			holder.tv_topicInfo = (TextView) convertView.findViewById(R.id.tv_topicInfo);
			holder.tv_userTime = (TextView) convertView.findViewById(R.id.tv_userTime);
			holder.tv_browseNumber = (TextView) convertView.findViewById(R.id.tv_browseNumber);
			holder.tv_commentNumber = (TextView) convertView.findViewById(R.id.tv_commentNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Topic topic = list.get(position);
		holder.tv_topicTheme.setText(topic.getTitle());
		holder.tv_topicInfo.setText(topic.getContent());
		// The author name and the date formatted by Tools.getFormatDate3 share one view, separated
		// by two spaces.
		holder.tv_userTime.setText(topic.getUserName() + "  " + Tools.getFormatDate3(topic.getCreateTime()));
		// String.valueOf is needed here, and for the comment count below, because setText(int)
		// would look the number up as a resource id.
		holder.tv_browseNumber.setText(String.valueOf(topic.getClickCount()));
		holder.tv_commentNumber.setText(String.valueOf(topic.getCommentCount()));
		// The image URL is the server base, then "/hirun/upload/images/", then the topic's icon
		// name, loaded with the "recommend_activity" display options.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + topic.getIcon(),
				holder.iv_topicImg, ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
		//点击话题进入话题详情
		convertView.setOnClickListener(new View.OnClickListener() {

			// A new listener replaces the old one on every bind, so a recycled row always opens
			// the topic it currently shows.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicActivity.class);
				// The id is read from the list when the row is clicked, not when it is bound. If
				// the list changed in between, the id comes from whatever entry now sits at that
				// position. The receiving activity has to read the "topicId" key.
				intent.putExtra("topicId", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
