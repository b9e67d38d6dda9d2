/*
 * Exercises CalendarView, PickerView, WiperSwitch and ImageCycleView, each built directly in a
 * bare activity and driven by synthetic touches, clicks or setters. Every listener appends what it
 * receives to reported, and each test compares that list with the expected calls in order. The
 * banner test also advances the main looper's clock to check automatic paging.
 */
package com.example.jibu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.jibu.R;
import com.example.jibu.entity.ADInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity and an empty
	 * reported list.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private List<Object> reported = new ArrayList<Object>();

	private void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void calendarCrossesYearAndReportsTappedDay() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		CalendarView calendar = new CalendarView(activity, null);
		calendar.setCalendarData(format.parse("2015-01-01"));
		// Stepping back from January 2015 crosses into the previous year; the labels carry the
		// month without a leading zero.
		assertEquals("2014-12", calendar.clickLeftMonth());
		assertEquals("2015-1", calendar.clickRightMonth());
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			public void OnItemClick(Date start, Date end, Date downDate) {
				reported.addAll(Arrays.asList(start, end, downDate));
			}
		});
		// 700x700：星期一行加六行，每格 100；2015-1-1 是周四，15 号在第 3 行第 5 列
		calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 700, 700);
		// With weeks starting on Sunday, Thursday is the fifth column (x 400–500). The week of the
		// 11th–17th is the third row below the weekday row (y 300–400), so 450, 350 lands on the
		// 15th.
		touch(calendar, MotionEvent.ACTION_DOWN, 450, 350);
		// A down and up at one point form a tap, and a single tapped day is reported as start, end
		// and pressed date alike.
		touch(calendar, MotionEvent.ACTION_UP, 450, 350);
		Date day = format.parse("2015-01-15");
		assertEquals(Arrays.asList(day, day, day), reported);
	}

	@Test
	public void pickerReportsTheValueItSettlesOn() {
		PickerView picker = new PickerView(activity, null);
		picker.setData(Arrays.asList("a", "b", "c", "d", "e"));
		picker.setSelected(2);
		picker.setOnSelectListener(new PickerView.onSelectListener() {
			public void onSelect(String text) {
				reported.add(text);
			}
		});
		// One item's height in pixels: 40 dp times the screen density.
		float item = 40 * activity.getResources().getDisplayMetrics().density;
		touch(picker, MotionEvent.ACTION_DOWN, 10, 500);
		touch(picker, MotionEvent.ACTION_MOVE, 10, 500 - item * 1.2f); // 往上拖一格多
		touch(picker, MotionEvent.ACTION_UP, 10, 500 - item * 1.2f);
		touch(picker, MotionEvent.ACTION_DOWN, 10, 500);
		touch(picker, MotionEvent.ACTION_MOVE, 10, 500 - item * 10); // 拖过头，停在最后一项
		touch(picker, MotionEvent.ACTION_UP, 10, 500 - item * 10);
		// The first drag settles one step on, from c to d; the second, starting at d, stops at e
		// as the last item; each drag reports once.
		assertEquals(Arrays.asList("d", "e"), reported);
	}

	@Test
	public void switchFlipsAndReports() {
		final WiperSwitch wiperSwitch = new WiperSwitch(activity, null);
		// The switch starts checked and the listener is set afterwards, so the two clicks report
		// false and then true.
		wiperSwitch.setChecked(true);
		wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			public void OnChanged(WiperSwitch s, boolean checkState) {
				assertSame(wiperSwitch, s);
				reported.add(checkState);
			}
		});
		wiperSwitch.performClick();
		wiperSwitch.performClick();
		assertEquals(Arrays.asList(false, true), reported);
	}

	@Test
	public void bannerLoadsEachImageReportsClicksAndCycles() {
		ImageCycleView banner = new ImageCycleView(activity, null);
		final ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
		for (String url : new String[] { "u0", "u1" }) {
			ADInfo info = new ADInfo();
			info.setUrl(url);
			infos.add(info);
		}
		final List<ImageView> images = new ArrayList<ImageView>();
		// displayImage runs for each ADInfo in list order while the images are set up, so indexes
		// in images match those in infos.
		banner.setImageResources(infos, new ImageCycleView.ImageCycleViewListener() {
			public void displayImage(String imageURL, ImageView imageView) {
				reported.add(imageURL);
				images.add(imageView);
			}

			public void onImageClick(ADInfo info, int position, View imageView) {
				assertSame(infos.get(position), info);
				reported.add(position);
			}
		});
		// Clicking the second image reports position 1, and the listener checks that it received
		// that same ADInfo.
		images.get(1).performClick();
		assertEquals(Arrays.asList("u0", "u1", 1), reported);

		ViewPager pager = (ViewPager) banner.findViewById(R.id.pager_banner);
		banner.startImageCycle();
		// Three seconds after starting, the pager has moved from item 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		// After pushImageCycle, another three seconds pass with the pager still on item 1.
		banner.pushImageCycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
	}
}
