/*
 * Binds a list of Product entries to exchange-detail rows showing an image, name, score, buyer
 * count and remaining stock, and opens ProductDetailActivity for the tapped product. Rows are
 * inflated once, their child views cached in a ViewHolder tag, then refilled from the shared list
 * on each getView call.
 */
package com.example.jibu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.ProductDetailActivity;
import com.example.jibu.entity.Product;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExchangeDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getView and the click handler both index into it by position.
	 */
	private List<Product> list;

	public ExchangeDetailAdapter(Context context, List<Product> list) {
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
		// Ids are positions, not product ids; the product id only travels in the click intent.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflation and view lookup happen only for a new row; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.listview_exchange_detail_item, null);
			vh.iv_exchangeDetailImg = (ImageView) convertView
					.findViewById(R.id.iv_exchangeDetailImg);
			vh.tv_exchangeDetailTitle = (TextView) convertView
					.findViewById(R.id.tv_exchangeDetailTitle);
			vh.tv_exchangeTotalPoints = (TextView) convertView
					.findViewById(R.id.tv_exchangeTotalPoints);
			vh.tv_exchangeNumber = (TextView) convertView
					.findViewById(R.id.tv_exchangeNumber);
			vh.tv_storeNum = (TextView) convertView.findViewById(R.id.tv_storeNum);
			
			convertView.setTag(vh);
			
		}
		vh = (ViewHolder) convertView.getTag();
		// The image URL joins the server base, the upload images path and the product's icon name.
		String ImgUrl=GlobalConsts.getServer() + "/app/upload/images/"+list.get(position).getIcon();
		ImageLoader.getInstance().displayImage(ImgUrl ,vh.iv_exchangeDetailImg,ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
		vh.tv_exchangeDetailTitle.setText(list.get(position).getName());
		vh.tv_exchangeTotalPoints.setText(String.valueOf(list.get(position).getScore()));
		vh.tv_exchangeNumber.setText(String.valueOf(list.get(position).getBuyMemberCount()));
		vh.tv_storeNum.setText(String.valueOf(list.get(position).getRemainingNumber()));
		
		
		// Replaced on every bind so a recycled row opens the product now at its position, passed
		// under the key "id".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductDetailActivity.class );
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_exchangeDetailImg;
		public TextView tv_exchangeDetailTitle, tv_exchangeTotalPoints,
				tv_exchangeNumber, tv_storeNum;
	}
}
