/*
 * Draws a circular progress ring: a light grey full circle with a blue arc that starts at twelve
 * o'clock and sweeps progress/max of 360 degrees. When the type is 1, it also shows a step count
 * in the centre, with a label above and a unit below. setProgress starts the one-second
 * BarAnimation when the type changes and otherwise writes the values straight away. The animation
 * writes mProgressAni and mCount, which onDraw reads, while mProgress and mText hold the targets.
 */
package com.example.jibu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.example.jibu.util.DisplayUtil;

public class CircleBarInner extends View {
	// 画圆所在的距形区域
	private RectF mColorWheelRectangle = new RectF();
	private Paint mDefaultWheelPaint;
	private Paint mColorWheelPaint;
	private float circleStrokeWidth;

	private float mProgress;
	private float mProgressAni;
	private Paint textPaint;
	private Paint textPaint1;
	private int mText;

	private float mColorWheelRadius;
	private float pressExtraStrokeWidth;
	//动画效果
	BarAnimation anim;

	/**
	 * This is the value that fills the whole circle; with the default 10000, a progress of 2500
	 * gives a 90 degree arc.
	 */
	private int max = 10000;
	private int mType;
	private int mTextSize;
	private int mDistance;
	private int mDistance1;
	private int mCount;
	private int mTextSize2;
	private int mTextSize1;

	public CircleBarInner(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	public CircleBarInner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public CircleBarInner(Context context) {
		super(context);
		init();
	}

	// 初始化
	private void init() {
		// 设置轮廓宽度
		circleStrokeWidth = DisplayUtil.dip2px(getContext(), 5);
		mTextSize = DisplayUtil.sp2px(getContext(), 40);
		mTextSize2 = DisplayUtil.sp2px(getContext(), 50);
		mTextSize1 = DisplayUtil.sp2px(getContext(), 22);
		mDistance = DisplayUtil.dip2px(getContext(), 55);
		mDistance1 = DisplayUtil.dip2px(getContext(), 15);
		// 绘制圆环
		mColorWheelPaint = new Paint();
		mColorWheelPaint.setAntiAlias(true);
		mColorWheelPaint.setColor(0xFF29A6F6);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);// 描边
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);// 设置粗细

		// 绘制默认圆环
		mDefaultWheelPaint = new Paint();
		mDefaultWheelPaint.setAntiAlias(true);
		mDefaultWheelPaint.setColor(0xFFEEEFEF);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);

		// 绘制文本
		textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#FFFFFF"));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 实心
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(mTextSize);

		textPaint1 = new Paint(Paint.LINEAR_TEXT_FLAG);
		textPaint1.setAntiAlias(true);
		textPaint1.setColor(Color.parseColor("#FFFFFF"));
		textPaint1.setStyle(Paint.Style.FILL_AND_STROKE);// 实心
		textPaint1.setTextAlign(Paint.Align.LEFT);
		textPaint1.setTextSize(mTextSize1);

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
		// The ring fits the shorter side. For example, a 300x400 view gives r = 150, and with
		// mDistance1 at 15 px the grey circle has radius 135 centred on (150, 200).
		if (height < width) {
			r = height;
		} else {
			r = width;
		}

		canvas.drawCircle(width, height, r - mDistance1, mDefaultWheelPaint);
		// The arc rectangle is recomputed on every draw and inset by mDistance1 like the grey
		// circle, so the blue arc lies exactly on top of it.
		mColorWheelRectangle.top = height - r + mDistance1;
		mColorWheelRectangle.bottom = height + r - mDistance1;
		mColorWheelRectangle.left = width - r + mDistance1;
		mColorWheelRectangle.right = width + r - mDistance1;

		// 画圆
		canvas.drawArc(mColorWheelRectangle, -90, mProgressAni, false,
				mColorWheelPaint);

		// 绘制中部文字
		Rect bounds = new Rect();
		String text = "";
		String Top = "";
		String Down = "";
		// Only type 1 fills the strings; for any other type all three stay empty and only the ring
		// shows.
		if(mType==1){
			//运动
			Top="今日步数";
			Down="步";
			text = String.valueOf(mCount);

		}
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		// The text is centred horizontally by subtracting half its measured width. Adding half the
		// bounds height to centerY puts the glyphs roughly on the centre line. bounds is reused,
		// and each getTextBounds call overwrites it.
		canvas.drawText(text, mColorWheelRectangle.centerX()
				- textPaint.measureText(text) / 2.0f, mColorWheelRectangle
				.centerY() + bounds.height() / 2, textPaint);
		//绘制顶部文字
		textPaint1.getTextBounds(Top, 0, Top.length(), bounds);
		canvas.drawText(Top, mColorWheelRectangle.centerX() - textPaint1.measureText(Top) / 2.0f,
				mColorWheelRectangle.centerY() + bounds.height() / 2 -mDistance, textPaint1);
		//绘制底部文字
		textPaint1.getTextBounds(Down,0,Down.length(),bounds);
		canvas.drawText(Down, mColorWheelRectangle.centerX() - textPaint1.measureText(Down) / 2.0f,
				mColorWheelRectangle.centerY() + bounds.height() / 2 + mDistance, textPaint1);



	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 度量四边
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);
		// This forces a square of the smaller measured side, so onDraw's half width and half
		// height normally match.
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
			// interpolatedTime runs from 0 to 1, and below 1 the targets are scaled: mText 8000 at
			// 0.5 shows 4000 and half the sweep. At 1 the exact targets are used, so int
			// truncation can't leave the last frame short.
			if (interpolatedTime < 1.f) {
				mProgressAni = mProgress * interpolatedTime;
				mCount=(int) (mText* interpolatedTime);

			} else {
				mProgressAni = mProgress;
				mCount=mText;
			}
			// This requests a redraw on every animation frame so onDraw picks up the new values.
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

		if (mType != type) {
			// The animation applies on later frames, so setting the targets after starting it
			// still takes effect. The float casts avoid integer division: progress 5000 with max
			// 10000 gives 180 degrees. mType starts at 0, so the first call with type 1 animates.
			startCustomAnimation();
			//计算变化的数值 需要设计为每条状态不同
			mProgress = ((float)progress / (float)max) * 360;
			mText=progress;
			mType=type;
		} else {
			// With the same type, the count and sweep jump to the new value without animation.
			mCount=progress;
			mProgressAni=((float)progress / (float)max) * 360;
		}

		postInvalidate();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 8
		// px.
		return (int) (dipValue * scale + 0.5f);
	}
}
