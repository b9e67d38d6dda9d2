/*
 * Reads height, weight and age from text fields and gender and exercise level from two radio
 * groups, then computes a set of body figures and shows them in a result panel. The radio-group
 * listeners only update the gender and activityLevel fields, and startTest reads them when the
 * test button is clicked. startTest computes BMI, a height-band weight, a heart-rate range, an
 * ideal weight, basal metabolism and daily calories, then classifies the BMI into one of four
 * result strings.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.ToastUtil;

public class BMIActivity extends Activity {
	private RadioGroup rg_gender;
	/**
	 * Starts as the male value, so the male formulas in startTest apply until the female button is
	 * checked.
	 */
	private String gender = "男";
	private RadioGroup rg_sport;
	/**
	 * Ranges 1 to 5 and picks the calorie multiplier in startTest; the default 1 gives factor 1.2.
	 */
	private int activityLevel = 1;
	private EditText et_height;
	private EditText et_weight;
	private EditText et_age;
	private int standardWeight = 0;
	private int dreamWeight;
	private int bmr = 0;//基础代谢
	private int cal = 0;//健康摄入热量
	private String strHeight;
	private String strWeight;
	private String strAge;
	private LinearLayout ll_testResult;
	private TextView tv_BMI;
	private TextView tv_weight;
	private TextView tv_heartRate;
	private TextView tv_dreamWeight;
	private TextView tv_beautyWeight;
	private TextView tv_baseRate;//基础代谢
	private TextView tv_healthCal;
	private ScrollView mScrollView;
	private TextView tv_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmi);
		setViews();
		addListener();
	}
	
	/**	
	 * 初始化控件 
	 */
	private void setViews() {
		et_height = (EditText) findViewById(R.id.et_height2);
		et_weight = (EditText) findViewById(R.id.et_weight2);
		et_age = (EditText) findViewById(R.id.et_age);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		rg_sport = (RadioGroup) findViewById(R.id.rg_sport);
		ll_testResult = (LinearLayout)findViewById(R.id.ll_testResult);
		tv_BMI = (TextView)findViewById(R.id.tv_BMI);
		tv_weight = (TextView)findViewById(R.id.tv_weight);
		tv_heartRate = (TextView)findViewById(R.id.tv_heartRate);
		tv_dreamWeight = (TextView)findViewById(R.id.tv_dreamWeight);
		tv_beautyWeight = (TextView)findViewById(R.id.tv_beautyWeight);
		tv_baseRate = (TextView)findViewById(R.id.tv_baseRate);
		tv_healthCal = (TextView)findViewById(R.id.tv_healthCal);
		mScrollView = (ScrollView)findViewById(R.id.scrollView1);
		tv_result = (TextView)findViewById(R.id.tv_result);
	}
	
	/**	
	 * 给控件添加监听器 
	 */
	private void addListener() {
		rg_gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			//选择男，女
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_M:
					gender = "男";
					break;
				case R.id.radio_F:
					gender = "女";
					break;
				default:
					break;
				}
			}
		});
		
		rg_sport.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			//选择运动频率
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					activityLevel = 1;
					break;
				case R.id.radio2:
					activityLevel = 2;
					break;
				case R.id.radio3:
					activityLevel = 3;
					break;
				case R.id.radio4:
					activityLevel = 4;
					break;
				case R.id.radio5:
					activityLevel = 5;
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 添加点击方法的总入口
	 * @param view
	 */
	public void onClick(View view) {
		// Click entry point: the back id closes the screen and the test id runs the calculation;
		// other ids are ignored.
		switch (view.getId()) {
		//返回
		case R.id.iv_healthmanger_back:
			finish();
			break;
		//开始测试
		case R.id.btn_test:
			startTest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始测试
	 */
	private void startTest() {
		strHeight = et_height.getText().toString();
		strWeight = et_weight.getText().toString();
		strAge = et_age.getText().toString();
		// Only empty input is rejected here; each field must hold an integer for the parsing
		// below.
		if (strHeight.isEmpty() || strWeight.isEmpty() || strAge.isEmpty()) {
			ToastUtil.toast(BMIActivity.this, "亲，填写不完整，不能测试哦");
		}else {
			int height = Integer.parseInt(strHeight);
			int weight = Integer.parseInt(strWeight);
			int age = Integer.parseInt(strAge);
			// Height is in centimetres, so height squared over 10000.0 gives square metres as a
			// double; 170 cm and 65 kg give 65 / 2.89 ≈ 22.49.
			double bmi = weight/(height*height/10000.0);
			
			//least weight
			if (height <= 165) {
				standardWeight = height - 100;
			}else if (height > 165 && height <=175) {
				standardWeight = height - 105;
			}else if (height > 175) {
				standardWeight = height - 110;
			}
			//heart rate
			int heartRateLow = (int) ((220-age)*0.6);
			int heartRateHigh = (int) ((220-age)*0.75);
			
			//dream weight 
			if (gender.equals("男")) {
				dreamWeight = (int) (50 + 2.3*(height - 152)/2.54);
				//base metabolism
				bmr = (int) (10*weight + 6.25*height - 5*age +5);
			} else if (gender.equals("女")) {
				dreamWeight = (int) (45.5 + 2.3*(height - 152)/2.54);
				bmr = (int) (10*weight + 6.25*height - 5*age - 161);
			}
			
			int beautyWeight = dreamWeight - 5;
			
			//health range 
			switch (activityLevel) {
			case 1:
				cal = (int) (bmr*1.2);
				break;
			case 2:
				cal = (int) (bmr*1.375);
				break;
			case 3:
				cal = (int) (bmr*1.55);
				break;
			case 4:
				cal = (int) (bmr*1.725);
				break;
			case 5:
				cal = (int) (bmr*1.9);
				break;
			default:
				break;
			}
			ll_testResult.setVisibility(View.VISIBLE);
			// Moves the scroll view down so the newly shown result panel comes into view.
			mScrollView.scrollTo(0, 400);
			// The shown BMI is truncated, while the bands below use the unrounded value, so 23.9
			// displays as 23 and is still in the standard band.
			tv_BMI.setText(String.valueOf((int) bmi));
			tv_weight.setText(String.valueOf(standardWeight));
			tv_heartRate.setText(heartRateLow+"~"+heartRateHigh);
			tv_dreamWeight.setText(String.valueOf(dreamWeight));
			tv_beautyWeight.setText(String.valueOf(beautyWeight));
			tv_baseRate.setText(String.valueOf(bmr));
			tv_healthCal.setText(String.valueOf(cal));
			// Bands are below 18.5, 18.5 to below 24, 24 to below 28, and 28 or more.
			if (bmi>0&&bmi<18.5) {
				tv_result.setText(R.string.under_weight);
			}else if (18.5<=bmi&&bmi<24) {
				tv_result.setText(R.string.standard_weight);
			}else if (24<=bmi&&bmi<28) {
				tv_result.setText(R.string.over_weight);
			}else if (28<=bmi) {
				tv_result.setText(R.string.fat_weight);
			}
		}
	}

}
