/*
 * Draws a progress ring: a full grey circle with a colored arc on top that starts at twelve
 * o'clock and sweeps clockwise in proportion to progress over max. setProgress either starts
 * BarAnimation, which grows mProgressAni from 0 to the target on each frame, or sets mProgressAni
 * directly. onDraw reads only mProgressAni. onMeasure keeps the view square.
 */
package com.example.jibu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.example.jibu.util.DisplayUtil;

//圈形包括圆和圆弧
public class CircleBarInnerRide extends View {
	// 画圆所在的距形区域
	private RectF mColorWheelRectangle = new RectF();
	private Paint mDefaultWheelPaint;
	private Paint mColorWheelPaint;
	private float circleStrokeWidth;

	private float mProgress;
	private float mProgressAni;

	private float mColorWheelRadius;
	/**
	 * Never assigned, so it stays 0 and adds nothing to the sizes computed in onMeasure.
	 */
	private float pressExtraStrokeWidth;
	//动画效果
	BarAnimation anim;

	/**
	 * Value that maps to a full 360-degree ring; setProgress divides by it.
	 */
	private int max = 10000;
	private int mType;
	private int mDistance1;
	private int mCount;
	private int mText;

	public CircleBarInnerRide(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	public CircleBarInnerRide(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public CircleBarInnerRide(Context context) {
		super(context);
		init();
	}

	// 初始化
	private void init() {
		// 设置轮廓宽度
		circleStrokeWidth = DisplayUtil.dip2px(getContext(), 5);
		mDistance1 = DisplayUtil.dip2px(getContext(), 15);

		// 绘制圆环
		mColorWheelPaint = new Paint();
		mColorWheelPaint.setAntiAlias(true);
		mColorWheelPaint.setColor(0xFF29A6F6);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);// 描边
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);// 设置粗细


		mDefaultWheelPaint = new Paint();
		mDefaultWheelPaint.setAntiAlias(true);
		mDefaultWheelPaint.setColor(0xFFEEEFEF);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);



		mText = 0;
		mProgress = 0;

		anim = new BarAnimation();
		anim.setDuration(1000);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 控件的高度的一半
		int height = getHeight() / 2;
		// 控件的宽度的一半
		int width = getWidth() / 2;
		int r;
		// r is the smaller half-dimension. For example, a 200x300 view gives r = 100, and with
		// mDistance1 = 30px the ring radius is 70.
		if (height < width) {
			r = height;
		} else {
			r = width;
		}

		canvas.drawCircle(width, height, r - mDistance1, mDefaultWheelPaint);
		// These bounds replace the rectangle set in onMeasure on every draw, so the arc lines up
		// with the grey circle drawn above.
		mColorWheelRectangle.top = height - r + mDistance1;
		mColorWheelRectangle.bottom = height + r - mDistance1;
		mColorWheelRectangle.left = width - r + mDistance1;
		mColorWheelRectangle.right = width + r - mDistance1;

		// 画圆
		canvas.drawArc(mColorWheelRectangle, -90, mProgressAni, false,
				mColorWheelPaint);



	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 度量四边
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Both sides become the smaller measured dimension, which keeps the ring round.
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		mColorWheelRadius = min - (circleStrokeWidth)
				- pressExtraStrokeWidth;

		mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth,
				(circleStrokeWidth) + pressExtraStrokeWidth,
				mColorWheelRadius, mColorWheelRadius);
	}

	public class BarAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// At the last frame the exact targets are copied, so float scaling and int truncation
			// leave no shortfall.
			if (interpolatedTime < 1.f) {
				mProgressAni = mProgress * interpolatedTime;
				mCount=(int) (mText* interpolatedTime);

			} else {
				mProgressAni = mProgress;
				mCount=mText;
			}
			postInvalidate();

		}
	}

	public void startCustomAnimation() {
		startAnimation(anim);
	}

	//设置总的值代表圆的周长
	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress,int type) {

		// mType starts at 0, so a first call with type 0 skips the animation and jumps straight to
		// the value. The animation frames run later and read mProgress and mText after they are
		// assigned below.
		if (mType != type) {
			startCustomAnimation();
			//计算变化的数值 需要设计为每条状态不同
			mProgress = ((float)progress / (float)max) * 360;
			mText=progress;
			mType=type;
		} else {
			mCount=progress;
			mProgressAni=((float)progress / (float)max) * 360;
		}

		postInvalidate();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 5dp at density
		// 1.5 gives 7.5 + 0.5, which is 8.
		return (int) (dipValue * scale + 0.5f);
	}
}
