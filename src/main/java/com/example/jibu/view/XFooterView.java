/*
 * Footer row for pull-up loading that switches between a hint with an arrow and a progress bar
 * according to its state. Its extra height is bottom padding, set by setPullHeight and read back
 * by getPullHeight. The content can be hidden separately from that padding.
 */
package com.example.jibu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jibu.R;

/*
 * 上拉加载更多的底部（vw_footer），XListView 与 XScrollView 共用。
 * 上拉的距离用底部 padding 显示；内容隐藏后底部不占高度。
 */
class XFooterView extends LinearLayout {
	/**
	 * Plain ints: setState treats any value other than STATE_LOADING as not loading, and any value
	 * other than STATE_READY as the normal hint.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private View mContent;
	private TextView footer_hint_text;
	private View footer_arrow;
	private View footer_progressbar;

	XFooterView(Context context) {
		super(context);
		// Inflated without a parent, then added with explicit params so it spans the width and
		// wraps its height.
		mContent = LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer_hint_text = (TextView) findViewById(R.id.footer_hint_text);
		footer_arrow = findViewById(R.id.footer_arrow);
		footer_progressbar = findViewById(R.id.footer_progressbar);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		// INVISIBLE rather than GONE keeps the row the same size in every state.
		int loading = state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE;
		int notLoading = state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE;
		footer_progressbar.setVisibility(loading);
		footer_hint_text.setVisibility(notLoading);
		footer_arrow.setVisibility(notLoading);
		// The text is also set while loading, so the hint is correct when it shows again.
		footer_hint_text.setText(state == STATE_READY ? R.string.footer_hint_load_ready : R.string.footer_hint_load_normal);
	}

	void setContentVisibility(int visibility) {
		mContent.setVisibility(visibility);
	}

	boolean isContentVisible() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	void setPullHeight(int height) {
		// Negative heights clamp to 0, so -15 gives no padding; top and side padding are reset to
		// 0 on every call.
		setPadding(0, 0, 0, Math.max(0, height));
	}

	int getPullHeight() {
		return getPaddingBottom();
	}
}
