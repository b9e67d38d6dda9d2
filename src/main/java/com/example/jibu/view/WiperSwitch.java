/*
 * A two-state switch drawn entirely in onDraw as a rounded track with a white knob. Clicks go to
 * performClick, which flips mChecked, redraws and reports the new state. setChecked changes the
 * state without notifying the listener.
 */
package com.example.jibu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * 滑动开关：点一下切换开/关并通知监听者
 */
public class WiperSwitch extends View {
	private boolean mChecked;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Needed so taps reach performClick as clicks.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener sees the new value.
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 50 by 28 dp; resolveSize uses an exact size from the parent instead and
		// caps it at an at-most limit.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the height, so the track ends are semicircles and the knob, inset by
		// 2 px, nearly fills the height.
		float w = getWidth(), h = getHeight(), r = h / 2;
		// 底色：开为绿色，关为灰色；圆钮在右边为开
		mPaint.setColor(mChecked ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the left or right edge; for a 150 by 84 view it
		// is at x=42 when off and x=108 when on.
		canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
