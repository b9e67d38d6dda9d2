/*
 * A vertical wheel that draws up to five strings around the selected index and changes the
 * selection as the finger drags. mMoveLen holds the drag offset of the selected row. Each half row
 * of travel moves mSelected by one and shifts the offset by a full row. On release the offset
 * resets to 0 and the listener gets the selected string.
 */
package com.example.jibu.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * 滚轮选择器：上下拖动选择一项，松手时停在最近的一项并回调
 */
public class PickerView extends View {
	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	private float mMoveLen; // 拖动中偏离选中项的距离
	private float mLastY;
	private float mItemHeight;
	private onSelectListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each row is 40 dp tall; row spacing and the half-row drag threshold both come from this.
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		// The caller's list is stored by reference, so later changes to it appear on the next
		// draw.
		mData = data;
		mSelected = 0;
		invalidate();
	}

	/** 选中第 index 项 */
	public void setSelected(int index) {
		mSelected = index;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Offsets add up across move events: with 40 px rows, dragging up 25 px gives -25,
			// which is below -20, so mSelected advances and the offset becomes 15. The new row is
			// then drawn 15 px below centre.
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 往上拖过半格选下一项，往下拖过半格选上一项，到头为止
			while (mMoveLen < -mItemHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mMoveLen += mItemHeight;
			}
			while (mMoveLen > mItemHeight / 2 && mSelected > 0) {
				mSelected--;
				mMoveLen -= mItemHeight;
			}
			// At either end the loops stop, and this clamp keeps the edge row from moving more
			// than half a row off centre.
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Snaps straight back to centre, without animation.
			mMoveLen = 0;
			invalidate();
			// Fires on every release, including a tap that did not change the selection.
			if (mListener != null && !mData.isEmpty()) {
				mListener.onSelect(mData.get(mSelected));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		// Draws from two rows above to two rows below the selection, clipped to the list; empty
		// data draws nothing because the upper bound is -1.
		for (int i = Math.max(0, mSelected - 2); i <= Math.min(mData.size() - 1, mSelected + 2); i++) {
			// 选中项大而深，其余小而浅
			mPaint.setColor(i == mSelected ? Color.DKGRAY : Color.LTGRAY);
			mPaint.setTextSize((i == mSelected ? 22 : 16) * density);
			float y = getHeight() / 2f + (i - mSelected) * mItemHeight + mMoveLen;
			// drawText takes a baseline, so subtracting half of ascent plus descent centres the
			// text on y.
			canvas.drawText(mData.get(i), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
