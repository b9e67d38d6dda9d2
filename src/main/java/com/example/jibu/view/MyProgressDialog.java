/*
 * A loading dialog with its own style and layout that closes itself after a timeout.
 * createProgressDialog stores the timeout and listener; with the plain constructor timeOut stays 0
 * and nothing is scheduled. onStart posts the timeout task and onStop removes it. The message is
 * kept in a field so that text set before the layout exists is applied in onCreate.
 */
package com.example.jibu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.example.jibu.R;

/*
 * 加载对话框，超时后自动关闭并回调
 */
public class MyProgressDialog extends ProgressDialog {
	private long timeOut;
	private OnTimeOutListener timeOutListener;
	private Handler handler = new Handler();
	private Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			// Skips a dialog that has already been dismissed, and the listener is then not called.
			if (isShowing()) {
				dismiss();
				if (timeOutListener != null) {
					timeOutListener.onTimeOut(MyProgressDialog.this);
				}
			}
		}
	};
	private CharSequence message;

	public MyProgressDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	public static MyProgressDialog createProgressDialog(Context context, long time, OnTimeOutListener listener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.timeOut = time;
		dialog.timeOutListener = listener;
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		setMessage(message);
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		// Null until onCreate has inflated dialog_loading, so an earlier call only stores the
		// text.
		TextView tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		if (tv_dialog != null) {
			tv_dialog.setText(message);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Zero or a negative value disables the timeout; 10000 dismisses the dialog 10 s after it
		// starts.
		if (timeOut > 0) {
			handler.postDelayed(timeOutTask, timeOut);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(timeOutTask);
	}

	public interface OnTimeOutListener {
		void onTimeOut(ProgressDialog dialog);
	}
}
