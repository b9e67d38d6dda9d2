/*
 * Collects recipient details for a product redemption, checks them and posts them to the
 * "product_buy" endpoint, then offers to share the result on a social platform. The product id and
 * share title/url come from the launching Intent, and the user id comes from shared preferences;
 * all are read in onCreate and reused by later requests. A 200 purchase status opens a success
 * dialog (dialog1) whose share button opens a platform picker (dialog2). Each picker icon maps
 * through mPlatformsMap to a SHARE_MEDIA for mController.directShare. A share that reports 200
 * calls userShare, which posts "user_share" and toasts the points outcome.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ShareToThird;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeInfoActivity extends Activity {
	private EditText et_exchangeInfo_name,et_exchangeInfo_address,et_exchangeInfo_phone,et_exchangeInfo_modle,
	      et_exchangeInfo_color,et_exchangeInfo_remark;
	private Button bt_exchangeInfo_submit;
	private SharedPreferences sharedPreferences;
	/**
	 * User id from the "user_id" preference, -1 when none is stored. It is sent as "userId" in the
	 * purchase and as "id" in the share report.
	 */
	private int userId;
	/**
	 * Product id from the "id" Intent extra, -1 when absent. It is sent as the purchase "id" and
	 * as the share "shareId".
	 */
	private int id;
	private String title;
	private String url;
	/**
	 * dialog1 holds the success dialog and dialog2 the platform picker. They are fields so that
	 * the nested click listeners can dismiss them.
	 */
	private AlertDialog dialog1;
	private View dialogView1;
	private View dialogView2;
	private AlertDialog dialog2;
	private ImageView iv_wb, iv_qq, iv_wx, iv_pyq,iv_dismiss;
	private Button bt_exchange_share,bt_exchange_back;
	private UMSocialService mController ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs inside one try, so an exception here is only printed, and any fields not
		// yet assigned stay null.
		try {
			setContentView(R.layout.activity_exchange_info);
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user_file_name",
						Context.MODE_PRIVATE);
			}
			userId =   sharedPreferences.getInt("user_id", -1);
			id =   getIntent().getIntExtra("id", -1);
			title =   getIntent().getStringExtra("name");
			url =   getIntent().getStringExtra("url");
			setViews();

			// The share content (title, url) is configured here, and the label-to-platform map is
			// filled before any share icon can be tapped.
			ShareToThird.addPlatforms(this);
			ShareToThird.configPlatformsContent(title,url,"积步",this);
			initPlatformMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initPlatformMap() {
		mPlatformsMap.put("新浪微博", SHARE_MEDIA.SINA);
		mPlatformsMap.put("QQ", SHARE_MEDIA.QQ);
		mPlatformsMap.put("微信", SHARE_MEDIA.WEIXIN);
		mPlatformsMap.put("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	private void setViews() {
		bt_exchangeInfo_submit = (Button) findViewById(R.id.bt_submit);
		et_exchangeInfo_name = (EditText) findViewById(R.id.et_name);
		et_exchangeInfo_address = (EditText) findViewById(R.id.et_address);
		et_exchangeInfo_phone = (EditText) findViewById(R.id.et_phone);
	    et_exchangeInfo_modle = (EditText) findViewById(R.id.et_modle);
	    et_exchangeInfo_color = (EditText) findViewById(R.id.et_color);
	    et_exchangeInfo_remark = (EditText) findViewById(R.id.et_remark);
	   
	}
	private void product_Buy(int id, int userId, String recipientsName, String recipientsAddress,
			String recipientsPhone,String productType, String productColor,String buyRemark) {
		RequestParams params =new RequestParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("recipientsName", recipientsName);
		params.put("recipientsAddress", recipientsAddress);
		params.put("recipientsPhone", recipientsPhone);
		params.put("productType", productType);
		params.put("productColor", productColor);
		params.put("buyRemark", buyRemark);
			
		// The server's own result code is read from "jsonStatus", separate from the HTTP status.
		// 200 opens the success dialog, 300, 301 and 302 show toasts, and any other value does
		// nothing.
		HttpUtil.post("product_buy", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status =   response.getInt("jsonStatus");
				switch (status) {
				case 200:
					// show() runs before the window's content is set, so the inflated layout
					// replaces the dialog's default one. ShareOrBack must run after dialogView1 is
					// inflated because it looks up buttons inside that view.
					dialog1 = new AlertDialog.Builder(ExchangeInfoActivity.this).create();
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.show();
					Window window =dialog1.getWindow();
					dialogView1 = View.inflate(ExchangeInfoActivity.this,R.layout.exchange_success,null);
					ShareOrBack();
					window.setContentView(dialogView1);
					
					// Broadcasts UPDATE_ME_ACTION after a successful redemption so that registered
					// receivers can refresh.
					Intent intent = new Intent(UPDATE_ME_ACTION);
					sendBroadcast(intent)  ;
					break;
				case 300:
					ToastUtil.toast(getApplicationContext(), "兑换失败，服务器错误！");

					break;
				case 301:
					ToastUtil.toast(getApplicationContext(), "兑换失败，积分不足！");

					break;

				case 302:
					ToastUtil.toast(getApplicationContext(), "您兑换的商品已经没有了！");

					break;
				default:
					break;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Re-enables submit after every success response, including a JSONException or an
				// unhandled status. This undoes the setClickable(false) done in onClick.
				bt_exchangeInfo_submit.setClickable(true);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads also re-enable submit so the user can retry.
				bt_exchangeInfo_submit.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				bt_exchangeInfo_submit.setClickable(true);
			}
			
			}
			);
		
	}
	/**
	 * Handles the back icon and the submit button. Name, address and phone are checked in order,
	 * and the first failure toasts and returns. For example, "1380013800" passes the digits check
	 * but fails the length check because it has 10 characters. Model, color and remark are
	 * optional and may be sent as empty strings.
	 */
	public void onClick(View v) {
		String name ,address ,phone,modle,color,remark;
		switch (v.getId()) {
		case R.id.iv_exchange_info_back:
			finish();
			break;
		case R.id.bt_submit:
			name = et_exchangeInfo_name.getText().toString();
			address = et_exchangeInfo_address.getText().toString();
			phone = et_exchangeInfo_phone.getText().toString();
			modle = et_exchangeInfo_modle.getText().toString();
			color = et_exchangeInfo_color.getText().toString();
			remark = et_exchangeInfo_remark.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.toast(this, "怎么可以不填写姓名呢？？");
				return;
			}
			if (TextUtils.isEmpty(address)) {
				ToastUtil.toast(this, "地址是必不可少的");
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.toast(this, "您忘记填写电话了");
				return;
			}
			if (!TextUtils.isDigitsOnly(phone)) {
				ToastUtil.toast(this, "拜托 手机号码只能是数字");
				return;

			}
			if (phone.length()!=11) {
				ToastUtil.toast(this, "正确的手机号码应该是11位，检查一下");
				return;
				}
			// Submit is disabled before the request so that repeated taps send no duplicate
			// purchases until a callback re-enables it.
			bt_exchangeInfo_submit.setClickable(false);
			product_Buy(id, userId, name, address, phone,modle,color,remark);  
		}
		
	}
	  /**
	   * 兑换成功,是否要马上分享
	   */
	  private void ShareOrBack() {
		  bt_exchange_share = (Button) dialogView1.findViewById(R.id.bt_exchange_share);
		  bt_exchange_back = (Button) dialogView1.findViewById(R.id.bt_exchange_back);
		  bt_exchange_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the success dialog for the platform picker, then wires the picker's icons
				// once its view exists.
				dialog1.dismiss();
				dialog2 = new AlertDialog.Builder(ExchangeInfoActivity.this).create();
				dialog2.setCanceledOnTouchOutside(false);
				dialog2.show();
				Window window1 = dialog2.getWindow();
				dialogView2 = View.inflate(getApplicationContext(), R.layout.share_to_dialog, null);
				window1.setContentView(dialogView2);
				ShareTo();

			}
			/**
			 * 点击分享
			 */
			private void ShareTo() {
				iv_wb = (ImageView) dialogView2.findViewById(R.id.iv_wb);
				iv_qq = (ImageView) dialogView2.findViewById(R.id.iv_qq);
				iv_wx = (ImageView) dialogView2.findViewById(R.id.iv_wx);
				iv_pyq = (ImageView) dialogView2.findViewById(R.id.iv_pyq);
				iv_dismiss = (ImageView) dialogView2.findViewById(R.id.iv_dismiss);
				iv_wb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 SHARE_MEDIA platform  = 	mPlatformsMap.get("新浪微博");
						 // Shares directly to the chosen platform, with the result going to
						 // mShareListener. The picker closes right after the share starts, not
						 // after it finishes.
						 mController.directShare( ExchangeInfoActivity .this, platform, mShareListener);
						 dialog2.dismiss();
					}
				});
				iv_qq.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 SHARE_MEDIA platform  = 	mPlatformsMap.get("QQ");
						 mController.directShare( ExchangeInfoActivity .this, platform, mShareListener);
						 dialog2.dismiss();
					}
				});
				iv_wx.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 SHARE_MEDIA platform  = 	mPlatformsMap.get("微信");
						 mController.directShare( ExchangeInfoActivity .this, platform, mShareListener);
						 dialog2.dismiss();
					}
				});
				iv_pyq.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SHARE_MEDIA platform  = 	mPlatformsMap.get("朋友圈");
						mController.directShare( ExchangeInfoActivity .this, platform, mShareListener);
						dialog2.dismiss();
					}
				});
				iv_dismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
				
			}
		});
		  bt_exchange_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog and opens the store screen. This activity is not finished, so
				// it stays in the back stack.
				dialog1.dismiss();
				startActivity( new Intent(ExchangeInfoActivity.this,ExchangeStoreActivity.class));
			}
		});
		}

	  /**
	   * Maps the picker's label keys, set in initPlatformMap, to share platforms: SINA, QQ, WEIXIN
	   * and WEIXIN_CIRCLE.
	   */
	  Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();
	  /**
	   * 回调方法
	   */
	    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// Only a 200 status counts as a completed share and triggers the score report; any
				// other code is silent.
				if (stCode == 200) {
					Toast.makeText( ExchangeInfoActivity.this , "分享成功", Toast.LENGTH_SHORT).show();
					userShare();
				
				} 
			}
	    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the SSO handler registered for this request code so that platform
		// logins started by a share can complete. The handler is null for unrelated requests.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		
	}
	 private void userShare() {
		 RequestParams params =new RequestParams();
		 // The share rule id is fixed at 9. "shareId" is the product and "id" is the user.
		 params.put("shareRuleId", 9);
		 params.put("shareId", id);
		 params.put("id", userId);
		 HttpUtil.post("user_share", params, new JsonHttpResponseHandler(){
			 @Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					try {
						 int status =   response.getInt("jsonStatus");
						switch(status){
							case 200:
								// "jsonResult" holds a JSON string that is parsed again. If
								// remainingTimes is 0, the awarded ruleScore is shown; otherwise
								// the toast gives the number of shares still needed, for example
								// 2.
								String ruleJson =   response.getString("jsonResult");
								JSONObject jsonObject = new JSONObject(ruleJson);
								 int remainingTimes = 	jsonObject.getInt("remainingTimes");
								 if (remainingTimes ==  0) {
									int ruleScore = jsonObject.getInt("ruleScore");
									ToastUtil.toast(ExchangeInfoActivity.this,"分享获得"+ruleScore+"分");

								} else {
									ToastUtil.toast(ExchangeInfoActivity.this,"你还需要分享"+remainingTimes+"次，才能获得积分");
								}
								
								
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			 
		 });
	}
	    /*常量：发送兑换商品的广播*/
	private final String UPDATE_ME_ACTION="update.me.broadcast.action";

}
