/*
 * Header for pull-down refresh that shows a hint, the last refresh time, and an arrow or a
 * progress bar depending on its state. Its visible size is the layout height of the inflated
 * container, which setVisibleHeight changes and getVisibleHeight reads back.
 */
package com.example.jibu.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jibu.R;

/*
 * 下拉刷新的头部（vw_header），XListView 与 XScrollView 共用。
 * 下拉的距离就是容器的高度，header_content 贴底显示。
 */
class XHeaderView extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private View mContainer;
	private TextView header_hint_text;
	private TextView header_hint_time;
	private View header_arrow;
	private View header_progressbar;

	XHeaderView(Context context) {
		super(context);
		mContainer = LayoutInflater.from(context).inflate(R.layout.vw_header, null);
		// Starts at height 0, so the header stays collapsed until setVisibleHeight makes it
		// taller.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		header_hint_text = (TextView) findViewById(R.id.header_hint_text);
		header_hint_time = (TextView) findViewById(R.id.header_hint_time);
		header_arrow = findViewById(R.id.header_arrow);
		header_progressbar = findViewById(R.id.header_progressbar);
		setState(STATE_NORMAL);
	}

	/**
	 * Any value other than NORMAL or READY shows the loading text, but the arrow and progress bar
	 * switch only for exactly STATE_REFRESHING.
	 */
	void setState(int state) {
		header_arrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		header_progressbar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_NORMAL) {
			header_hint_text.setText(R.string.header_hint_refresh_normal);
		} else if (state == STATE_READY) {
			header_hint_text.setText(R.string.header_hint_refresh_ready);
		} else {
			header_hint_text.setText(R.string.header_hint_refresh_loading);
		}
	}

	void setVisibleHeight(int height) {
		// The existing params are changed and set back so that the next layout pass uses the new
		// height.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative pulls clamp to 0, so a height of -30 collapses the header.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		// Returns the stored height, which is the last value set and not a measured size; it is 0
		// at first.
		return mContainer.getLayoutParams().height;
	}

	void setRefreshTime(String time) {
		// Shows the string exactly as given, with no formatting.
		header_hint_time.setText(time);
	}
}
