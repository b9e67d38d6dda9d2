/*
 * Shows a welcome image scaled down to the display, then after 3 seconds routes to the guide on
 * first launch, or otherwise to login or the main screen depending on whether a user id is stored.
 * onCreate reads the id, decodes the image and schedules the jump on a Handler; onDestroy drops
 * the pending jump.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.example.jibu.R;
import com.example.jibu.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class WelcomeActivity extends Activity {
	private SharedPreferences sharedPreferences;
	private int userId;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_welcome);
			if (sharedPreferences == null) {
				sharedPreferences = this.getSharedPreferences(
						"user_file_name", Context.MODE_PRIVATE);
			}
			// -1 means no stored login; startNextActivity reads this later to choose between login
			// and main.
			userId = sharedPreferences.getInt("user_id", -1);
			
			loadNetImage();
			
			//延迟跳转
			goNextPage();
		} catch (Exception e) {
			// The exception is only printed; if it is thrown before goNextPage, no jump is
			// scheduled.
			e.printStackTrace();
		}
		
	}
	private void loadNetImage() {
		//获取图片位图的宽高（封装到options这个类中）
		BitmapFactory.Options opt = new BitmapFactory.Options();
		//只解析宽高数据，不加载图片
		opt.inJustDecodeBounds = true;
		Bitmap bitmap=null;
		//解析资源图片的尺寸
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome, opt);
		
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//计算缩放比例
		int x = opt.outWidth/dm.widthPixels;
		int y = opt.outHeight/dm.heightPixels;
		
		if(x>y  && x>1){
			opt.inSampleSize = x;
		}else if(y>x  && y>1){
			opt.inSampleSize = y;
		}
		
		//加载显示缩放后图片
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome, opt);
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setImageBitmap(bitmap);
		
	}

	/**
	 * 保存图片
	 * @param file
	 * @param imgBitmap
	 */
	public void saveToSdcard(File file,Bitmap imgBitmap) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// Writes PNG at quality 100, and any error while closing in finally is ignored.
			imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e2) {
				}
			}
		}
		
	}
	
	
	
	/**
	 * 延迟三秒跳转
	 */
	private void goNextPage() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startNextActivity();
			}
		},3000);
	}
	/**
	 * 跳转下一个页面
	 */
	private void startNextActivity() {
		
		//获取首选项,如果有取到值，说明应用已被使用过
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install counts as the first launch; writing
		// false afterwards sends later launches to login or main.
		boolean flag = sp.getBoolean("isUsed", true);
		
		if (flag) {
			//第一次
			ActivityUtils.startAty(WelcomeActivity.this, GuideActivity.class);
			//修改首选项中的值
			SharedPreferences.Editor et =sp.edit();
			et.putBoolean("isUsed", false);
			et.commit();
		}else {
			if (userId == -1) {
				ActivityUtils.startAty(this, LoginActivity.class);
			} else {
				ActivityUtils.startAty(this, MainActivity.class);
			}
		}
		
		// Runs in every branch, so the welcome screen does not stay behind the next screen.
		finish();
		
	}
	@Override
	protected void onDestroy() {
		// Drops the pending 3 s jump so that leaving early does not start the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键不做处理，其余按键全部拦截
		return keyCode != KeyEvent.KEYCODE_BACK;
	}
}
