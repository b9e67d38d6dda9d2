/*
 * Shows the guide images in a ViewPager, one page per drawable, and opens the login screen when
 * the last image is tapped.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.jibu.R;
import com.example.jibu.util.ActivityUtils;

/**
 * 引导页面：滑过几张引导图，点击最后一张进入登录
 */
public class GuideActivity extends Activity {
	/**
	 * Array order is page order, and its length is the page count.
	 */
	private int[] guideImgs = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guidePagerId);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideImgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the key object, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(GuideActivity.this, R.layout.fragment_guide_item, null);
			ImageView guideImg = (ImageView) view.findViewById(R.id.guideImg);
			guideImg.setImageResource(guideImgs[position]);
			// With three images only position 2 gets the listener; adding images moves it to the
			// new last page.
			if (position == guideImgs.length - 1) {
				//最后一页，点击进入登录
				guideImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startAty(GuideActivity.this, LoginActivity.class);
						// Finishing keeps Back from returning to the guide once login is open.
						finish();
					}
				});
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem so pages scrolled away do not pile up in
			// the container.
			container.removeView((View) object);
		}
	}
}
