/*
 * Shows one product's title, points cost, buyer count, an image carousel and a product web page,
 * and offers an exchange button. onCreate takes the product id from "objectId" when the flag is
 * Sign.ADVERTISEMENT, or from "id" otherwise. It binds the views and queries product_detail. The
 * response fills the text views and loads "/app/api/"+url into the WebView. It then shows either a
 * placeholder image or the carousel built by initialize. The exchange button passes id, name and
 * the same page URL to ExchangeInfoActivity and then closes this screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ADInfo;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.ImageCycleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名： ProductDetailActivity
 * 
 * 描述：商品详情
 */
public class ProductDetailActivity extends Activity {

	private TextView tv_title_exchange;
	private TextView tv_total_points_exchange;
	private TextView tv_number_exchange;
	private ImageCycleView ad_view_exchange;
	private WebView wv_product_detail;
	private int id;
	private String name;
	private String url;
	private ImageView iv_exchange;
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception from the layout, the intent reading or the request setup is only printed.
		try {
			setContentView(R.layout.activity_product_detail);
			// With no flag the value is -1, which falls through to reading "id".
			if (getIntent().getIntExtra("flag", -1) == Sign.ADVERTISEMENT) {
				id = getIntent().getIntExtra("objectId", -1);
			} else {
				id = getIntent().getIntExtra("id", -1);
			}

			setViews();
			if (id != -1) {
				product_Detail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询商品详情
	private void product_Detail() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtil.post("product_detail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONObject obj = new JSONObject(jsonResult);

								// The value is discarded, but getInt still throws JSONException if
								// "id" is missing, which aborts the rest of this case.
								obj.getInt("id");
								name = obj.getString("name");
								int buyMemberCount = obj.getInt("buyMemberCount");
								int score = obj.getInt("score");
								url = obj.getString("url");
								JSONArray iconList = obj.getJSONArray("iconList");
								
								wv_product_detail.loadUrl(
										GlobalConsts.getServer() + "/app/api/"+url);

								// 链接在当前WebView内打开
								wv_product_detail.setWebViewClient(new webViewClient());

								tv_title_exchange.setText(name);
								// Appending "" turns the int into a String; setText(int) would
								// treat the number as a resource id.
								tv_total_points_exchange.setText(score+"");
								tv_number_exchange.setText(buyMemberCount+"");
								
								// An empty iconList shows the static image instead of the
								// carousel.
								if (iconList.length() == 0) {
									iv_exchange.setVisibility(View.VISIBLE);
									ad_view_exchange.setVisibility(View.GONE);
								} else {
									iv_exchange.setVisibility(View.GONE);
									ad_view_exchange.setVisibility(View.VISIBLE);
									initialize(iconList);
								}
								
								break;
							case 300:
								ToastUtil.toast(ProductDetailActivity.this,
										"获取失败，服务器错误！");
								break;
							default:
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 控件初始化
	private void setViews() {
		ad_view_exchange = (ImageCycleView) findViewById(R.id.ad_view_exchange);
		iv_exchange = (ImageView) findViewById(R.id.iv_exchange);
		tv_title_exchange = (TextView) findViewById(R.id.tv_title_exchange);
		tv_total_points_exchange = (TextView) findViewById(R.id.tv_total_points_exchange);
		tv_number_exchange = (TextView) findViewById(R.id.tv_number_exchange);
		wv_product_detail = (WebView) findViewById(R.id.wv_product_detail);
	}
	private void initialize(JSONArray ary){
			// Each array element is a file name that becomes one carousel entry; for example,
			// element 0 "p.jpg" gives the URL "<server>/app/upload/images/p.jpg" and the content
			// "top-->0".
			for(int i=0;i<ary.length();i++){
				ADInfo infos1 = new ADInfo();
				try {
					infos1.setUrl(GlobalConsts.getServer() + "/app/upload/images/"+ary.get(i));
					infos1.setContent("top-->" + i);
					infos.add(infos1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// infos is never cleared, so each call adds to the entries already present before
			// handing the whole list to the carousel.
			ad_view_exchange.setImageResources(infos,
					mAdCycleViewListener);
	}
	/**
	 * Assigned during construction, so it already exists when initialize passes it to the
	 * carousel.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Loads each carousel image with the display options looked up under the "challenge"
			// key.
			ImageLoader.getInstance().displayImage(imageURL, imageView, ImageLoaderOptionUtil.getImageDisplayOption("challenge"));
		}
	};
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.iv_exchange_detail_back:
			finish();
			break;
		case R.id.bt_exchange:
			// If this runs before the detail response arrives, name and url are still null, and
			// the passed URL ends in "null".
			Intent intent = new Intent(ProductDetailActivity.this, ExchangeInfoActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			intent.putExtra("url", GlobalConsts.getServer() + "/app/api/"+url);
			startActivity(intent);
			// Closing this screen means that going back from the exchange screen skips the product
			// details.
			finish();
			break;
		default:
			break;
		}

	}
	
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every followed link inside this same WebView and returns true, so the link is
			// not handed to another app.
			view.loadUrl(url);

			return true;

		}
	}

}
