/*
 * Draws a month grid and turns a tap into a selected date. mMonth always holds the first day of
 * the shown month; setCalendarData and the month-step methods move it and redraw. onDraw and
 * onTouchEvent share the same 7 × 7 cell geometry, in which day d sits in cell firstCell() + d − 1
 * counted from the second row. A tap on a real day stores it, redraws it highlighted and passes it
 * to the listener.
 */
package com.example.jibu.view;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * 月历：第一行是星期，下面六行是日期（周日在前）。点一天回调所选日期。
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Every setter keeps this on day 1, so adding months never skips a short month.
	 */
	private Calendar mMonth = Calendar.getInstance(); // 显示月份的 1 号
	private boolean selectMore; // 应用只用单选，只记下这一设置
	/**
	 * Null until the first tap; both this and the drawn dates come from dateOf at midnight, so
	 * equals matches exactly one cell.
	 */
	private Date selectedDate;
	private OnItemClickListener onItemClickListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setCalendarData(new Date());
	}

	/** 显示 date 所在的月份 */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	/** 当前年月，如 "2015-1" */
	public String getYearAndMonth() {
		// Calendar months count from 0, hence the +1.
		return mMonth.get(Calendar.YEAR) + "-" + (mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		// add rolls the year: one month back from January gives December of the year before.
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndMonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndMonth();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 1 号之前空出的格数 */
	private int firstCell() {
		// A month starting on Wednesday gives DAY_OF_WEEK 4 − SUNDAY 1 = 3 empty cells.
		return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private Date dateOf(int day) {
		return new GregorianCalendar(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), day).getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height resolves to the width, a square, unless the parent's spec sets or caps it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven rows: weekday names plus six date rows, enough for 6 empty cells + 31 days = 37
		// cells.
		float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
		mPaint.setTextSize(cellH / 3);
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH * 0.6f, mPaint);
		}
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// With 3 empty cells, day 10 is cell 12: column 12 % 7 = 5, row 12 / 7 + 1 = 2.
			int cell = firstCell() + day - 1;
			float left = cellW * (cell % 7), top = cellH * (cell / 7 + 1);
			Date date = dateOf(day);
			boolean selected = date.equals(selectedDate);
			if (selected) {
				mPaint.setColor(Color.rgb(255, 140, 0));
				canvas.drawRect(left, top, left + cellW, top + cellH, mPaint);
			}
			mPaint.setColor(selected ? Color.WHITE : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), left + cellW / 2, top + cellH * 0.6f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() / (getWidth() / 7f));
			int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
			// Inverse of the drawing: taps in the header row or on empty cells fail the check and
			// are ignored.
			int day = row * 7 + column - firstCell() + 1;
			if (row >= 0 && day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				selectedDate = dateOf(day);
				invalidate();
				if (onItemClickListener != null) {
					// 单选：开始日、结束日都是点中的那天
					onItemClickListener.OnItemClick(selectedDate, selectedDate, selectedDate);
				}
			}
		}
		// True for every event so the view keeps getting the gesture through ACTION_UP.
		return true;
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
