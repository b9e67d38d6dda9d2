/*
 * Binds a list of Dynamic entries to feed rows that switch between two layouts held in one
 * inflated item view. Entries whose type id is 1 show the poster's text, picture grid and
 * counters. Any other type shows a system card with one image, a fixed sender name and content
 * split over two lines. getView inflates a row only when no recycled view is given, caches its
 * child views in a ViewHolder stored as the tag, then rebinds data, visibility and click handlers
 * on each call. Taps start PicturePreviewActivity for a grid picture, UserOverViewActivity for the
 * avatar, or PublicShareItemActivity for the whole row.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.PicturePreviewActivity;
import com.example.jibu.activity.PublicShareItemActivity;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.entity.Dynamic;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

public class DynamicListViewAdapter extends BaseAdapter {

	
	/**
	 * Used both for inflating rows and as the starter of every activity launched from a click
	 * handler.
	 */
	private Context context;
	/**
	 * Held by reference, not copied: counts, binding and click handlers all read this same list,
	 * so callers that change it should then notify the adapter.
	 */
	private List<Dynamic> list;
	
	
	public DynamicListViewAdapter(Context context, List<Dynamic> list) {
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
		// Ids are row positions, so they do not stay with an entry when entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its children; a recycled convertView
		// already carries its ViewHolder.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=View.inflate(context, R.layout.listview_public_share_item,null);
			holder.iv_publicshare_userImg=(ImageCircleView) convertView.findViewById(R.id.iv_publicshare_userImg);
			holder.iv_systemImg=(ImageView) convertView.findViewById(R.id.iv_systemImg);
			holder.tv_publicshare_userName=(TextView) convertView.findViewById(R.id.tv_publicshare_userName);
			holder.tv_publicshare_cotent=(TextView) convertView.findViewById(R.id.tv_publicshare_cotent);
			holder.tv_publicshare_time=(TextView) convertView.findViewById(R.id.tv_publicshare_time);
			holder.tv_publicshare_zanCount=(TextView) convertView.findViewById(R.id.tv_publicshare_zanCount);
			holder.tv_publicshare_commentCount=(TextView) convertView.findViewById(R.id.tv_publicshare_commentCount);
			holder.tv_publicshare_loveCount=(TextView) convertView.findViewById(R.id.tv_publicshare_loveCount);
			holder.tv_system_zanCount=(TextView) convertView.findViewById(R.id.tv_system_zanCount);
			holder.tv_system_commentCount=(TextView) convertView.findViewById(R.id.tv_system_commentCount);
			holder.tv_system_loveCount=(TextView) convertView.findViewById(R.id.tv_system_loveCount);
			holder.gv_publicshare_icon=(GridView) convertView.findViewById(R.id.gv_publicshare_icon);
			holder.rl_personDynamic=(RelativeLayout) convertView.findViewById(R.id.rl_personDynamic);
			holder.rl_system=(RelativeLayout) convertView.findViewById(R.id.rl_system);
			holder.rl_systemDynamic=(RelativeLayout) convertView.findViewById(R.id.rl_systemDynamic);
			holder.tv_sysytemName=(TextView) convertView.findViewById(R.id.tv_sysytemName);
			holder.tv_systemTime=(TextView) convertView.findViewById(R.id.tv_systemTime);
			holder.tv_systemContent=(TextView) convertView.findViewById(R.id.tv_systemContent);
			holder.tv_systemContent2=(TextView) convertView.findViewById(R.id.tv_systemContent2);
			convertView.setTag(holder);
		}
		// Read back for both fresh and recycled rows, so the rest of the method binds the same way
		// in either case.
		holder=(ViewHolder) convertView.getTag();
		Dynamic dynamic = list.get(position);
		String icon=dynamic.getIcon();
		holder.tv_publicshare_userName.setText(dynamic.getUserName());
		int dynamicTypeId=dynamic.getDynamicTypeId();
		final List<String> iconlist=dynamic.getIconList();
		// The avatar URL joins the server base, the upload images path and the entry's icon name;
		// it is loaded for both layouts.
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/"+icon, holder.iv_publicshare_userImg,ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
		// Type 1 is the personal layout and every other type id falls to the system layout.
		// Visibility is set explicitly in both branches because a recycled row may last have shown
		// the other layout.
		if(dynamicTypeId==1){
			holder.gv_publicshare_icon.setVisibility(View.VISIBLE);
			holder.rl_personDynamic.setVisibility(View.VISIBLE);
			holder.rl_system.setVisibility(View.GONE);
			holder.rl_systemDynamic.setVisibility(View.GONE);
			// A new grid adapter is built on each bind so the grid shows this entry's picture list
			// rather than the one a recycled row last held.
			GridViewAdapter adapter = new GridViewAdapter(convertView.getContext(), iconlist);
			holder.gv_publicshare_icon.setAdapter(adapter);
			holder.gv_publicshare_icon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Here position is the tapped grid cell, shadowing the row position, so the
					// preview receives that cell's picture name.
					Intent intent=new Intent(context, PicturePreviewActivity.class);
					intent.putExtra("icon", iconlist.get(position));
					context.startActivity(intent);
					
				}
			});
			
			holder.tv_publicshare_cotent.setText(dynamic.getContent());
			holder.tv_publicshare_time.setText(Tools.getFormatDate3(dynamic.getCreateTime()));
			holder.tv_publicshare_commentCount.setText(String.valueOf(dynamic.getCommentCount()));
			
			holder.tv_publicshare_zanCount.setText(String.valueOf(dynamic.getZanCount()));
			holder.tv_publicshare_loveCount.setText(String.valueOf(dynamic.getLoveCount()));
		}
		else{
			
			holder.gv_publicshare_icon.setVisibility(View.GONE);
			holder.rl_personDynamic.setVisibility(View.GONE);
			holder.rl_system.setVisibility(View.VISIBLE);
			holder.rl_systemDynamic.setVisibility(View.VISIBLE);
			// Only the first entry of the icon list is shown as the system image, so a system
			// entry needs at least one icon; an empty list throws IndexOutOfBoundsException.
			ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/"+iconlist.get(0), holder.iv_systemImg,ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
			
			holder.tv_publicshare_cotent.setText(Tools.getFormatDate3(dynamic.getCreateTime()));
			holder.tv_sysytemName.setText("积步");
			holder.tv_systemTime.setText(Tools.getFormatDate4(dynamic.getCreateTime()));
			String content=dynamic.getContent();
			// system content is shown on two lines, split after the first 13 characters (a shorter one fits on the first)
			int split = Math.min(13, content.length());
			// For example, a 20-character content puts characters 0 to 12 on the first line and
			// the remaining 7 on the second; a 5-character content gives split 5 and an empty
			// second line.
			holder.tv_systemContent.setText(content.substring(0, split));
			holder.tv_systemContent2.setText(content.substring(split));
			
			holder.tv_system_commentCount.setText(String.valueOf(dynamic.getCommentCount()));
			
			holder.tv_system_zanCount.setText(String.valueOf(dynamic.getZanCount()));
			holder.tv_system_loveCount.setText(String.valueOf(dynamic.getLoveCount()));
		}
		// Listeners are set on every bind, replacing those from the row's previous use, so each
		// captures the current position.
		holder.iv_publicshare_userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent=new Intent(context, UserOverViewActivity.class);
				// The user id is read from the list when tapped, not at bind time.
				intent.putExtra("userId", list.get(position).getUserId());
				context.startActivity(intent);
				
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent(context, PublicShareItemActivity.class);
				// Tapping anywhere else on the row opens the entry's detail screen by its id.
				intent1.putExtra("dynamicId",list.get(position).getId());
				context.startActivity(intent1);
			}
		});
		return convertView;
	}


	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated; fields
	 * for both layouts live here because one view holds both.
	 */
	class ViewHolder{
		ImageCircleView iv_publicshare_userImg;
		ImageView iv_systemImg;
		TextView tv_publicshare_userName,tv_publicshare_cotent,tv_publicshare_time,tv_system_zanCount,tv_system_commentCount,
				tv_system_loveCount,tv_sysytemName,tv_systemTime,tv_systemContent,tv_systemContent2,tv_publicshare_zanCount,
				tv_publicshare_commentCount,tv_publicshare_loveCount;
		GridView gv_publicshare_icon;
		RelativeLayout rl_personDynamic,rl_system,rl_systemDynamic;
	}

}
