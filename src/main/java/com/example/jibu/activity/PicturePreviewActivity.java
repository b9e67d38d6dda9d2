/*
 * Shows one picture full screen: the file name comes from the launching Intent's "icon" extra,
 * Universal Image Loader fetches it from the server's upload folder, and a back view closes the
 * screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends Activity {
	private ImageView iv_picturePreview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		iv_picturePreview=(ImageView) findViewById(R.id.iv_picturePreview);
		Intent intent = getIntent();
		String icon = intent.getStringExtra("icon");
		// The URL is the server address plus "/hirun/upload/images/" plus the extra, so "a.jpg"
		// loads from server + "/hirun/upload/images/a.jpg".
		ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + icon, iv_picturePreview,ImageLoaderOptionUtil.getImageDisplayOption("activity_detail"));
	}
	
	/**
	 * Only the back view's id finishes the activity; clicks from any other id do nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_picture_back:
			finish();
			break;

		default:
			break;
		}
	}
}
