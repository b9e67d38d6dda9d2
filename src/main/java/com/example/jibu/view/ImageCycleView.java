/*
 * A banner that pages through one ImageView per ADInfo and advances on a timer. setImageResources
 * rebuilds the image list, a matching row of dot views and a new pager adapter. The page-change
 * listener set in the constructor keeps the dots in step with the pager. The timer task runs on
 * the Handler created with the view, and loading images and handling clicks are left to the
 * ImageCycleViewListener.
 */
package com.example.jibu.view;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.jibu.R;
import com.example.jibu.entity.ADInfo;

/*
 * 自动轮播的广告条（view_banner_content），下方圆点指示当前页
 */
public class ImageCycleView extends FrameLayout {
	private static final long CYCLE_DELAY = 3000; // 轮播间隔

	private ViewPager pager_banner;
	private LinearLayout viewGroup; // 圆点
	/**
	 * The adapter reads this list directly, so its size is the page count.
	 */
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself on every run, so once posted it repeats until removeCallbacks; with zero or
	 * one image it only waits. The modulo wraps the last page to the first, e.g. with 3 images
	 * page 2 goes to 0.
	 */
	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				pager_banner.setCurrentItem((pager_banner.getCurrentItem() + 1) % mImageViews.size());
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		pager_banner = (ViewPager) findViewById(R.id.pager_banner);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		pager_banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
	}

	/** 设置图片：每张图由 listener 加载，点击时回调 */
	public void setImageResources(final ArrayList<ADInfo> infos, final ImageCycleViewListener listener) {
		// Clearing both lists first makes a second call replace the old pages and dots instead of
		// appending to them.
		mImageViews.clear();
		viewGroup.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			// Final copy of the index, because the click listener runs later and needs this
			// iteration's value.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(infos.get(position), position, v);
				}
			});
			listener.displayImage(infos.get(i).getUrl(), imageView);
			mImageViews.add(imageView);
			// One blank dot per image, so dot i belongs to page i; showPoint supplies its
			// drawable.
			viewGroup.addView(new ImageView(getContext()));
		}
		// A new adapter on each call makes the pager query the count and pages again.
		pager_banner.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are keyed by the ImageViews themselves, matching what instantiateItem
				// returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mImageViews.get(position));
				return mImageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights the first dot so the row is right before any page change is reported.
		showPoint(0);
	}

	/**
	 * The dot at position gets icon_point_pre and every other dot gets icon_point; a position
	 * outside the row leaves all of them plain.
	 */
	private void showPoint(int position) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			((ImageView) viewGroup.getChildAt(i)).setImageResource(i == position ? R.drawable.icon_point_pre
					: R.drawable.icon_point);
		}
	}

	/** 开始轮播（onResume） */
	public void startImageCycle() {
		// Removing first leaves at most one pending task, so repeated calls do not speed up the
		// cycle.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/** 停止轮播（onPause / onDestroy） */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(ADInfo info, int position, View imageView);
	}
}
