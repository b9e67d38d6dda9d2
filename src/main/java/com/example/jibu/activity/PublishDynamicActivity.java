/*
 * Composes a post from text and pictures. Each picked picture is uploaded at once, and the
 * server's file name is added to icons, which the grid shows through the shared adapter list.
 * Publishing sends the text with those names joined by commas, then broadcasts so a feed can
 * refresh and closes the screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.example.jibu.R;
import com.example.jibu.adapter.GridViewAdapter;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表动态：文字加图片
 */
public class PublishDynamicActivity extends Activity {
	/**
	 * Request code matched in onActivityResult to recognise the picker's result.
	 */
	private static final int PICK_PICTURE = 1;

	private EditText et_content;// 动态内容
	private GridView noScrollgridview;// 已上传的图片
	/**
	 * Shared with the grid adapter, so adding a name and calling notifyDataSetChanged shows the
	 * picture.
	 */
	private List<String> icons = new ArrayList<String>();// 上传后服务器上的图片名
	private GridViewAdapter adapter;
	/**
	 * -1 when no user id is stored.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_dynamic);
		SharedPreferences sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		userId = sharedPreferences.getInt("user_id", -1);
		et_content = (EditText) findViewById(R.id.et_content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridViewAdapter(this, icons);
		noScrollgridview.setAdapter(adapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_publish_back:
			finish();
			break;
		case R.id.ll_button:// 从相册选图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
			break;
		case R.id.btn_publish:
			publishDynamic();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, other request codes and results without a Uri are ignored.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				upLoadImage(data.getData());
			} catch (FileNotFoundException e) {
				ToastUtil.toast(this, "找不到图片");
			}
		}
	}

	/**
	 * 上传图片，成功后显示在九宫格里
	 */
	private void upLoadImage(Uri uri) throws FileNotFoundException {
		// Throws FileNotFoundException when the provider cannot open the Uri; onActivityResult
		// turns that into a toast.
		InputStream in = getContentResolver().openInputStream(uri);
		// Name sent with the upload; the name kept for publishing is the one returned in
		// uploadPath.
		String fileName = Tools.GetcutnameString() + ".jpg";
		RequestParams params = new RequestParams();
		params.put("upload", in, fileName);
		params.put("uploadFileName", fileName);
		HttpUtil.post("upload_image", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any status other than 200 counts as failure, and the picture is not added.
					if (response.getInt("jsonStatus") == 200) {
						JSONObject result = new JSONObject(response.getString("jsonResult"));
						icons.add(result.getString("uploadPath"));
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.toast(PublishDynamicActivity.this, "上传失败，服务器错误！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发表动态，成功后通知晒场刷新
	 */
	private void publishDynamic() {
		String content = et_content.getText().toString();
		// Text alone, pictures alone or both are accepted; only a post with neither is rejected.
		if (content.isEmpty() && icons.isEmpty()) {
			ToastUtil.toast(this, "亲，内容不能为空哦");
			return;
		}
		StringBuilder names = new StringBuilder();
		for (String icon : icons) {
			// A comma goes before every name but the first, e.g. ["a.jpg","b.jpg"] gives
			// "a.jpg,b.jpg", and no pictures give "".
			names.append(names.length() == 0 ? "" : ",").append(icon);
		}
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("content", content);
		params.put("icons", names.toString());
		HttpUtil.post("dynamic_add", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("jsonStatus") == 200) {
						ToastUtil.toast(PublishDynamicActivity.this, "发表成功");
						// Sent before finish so any registered receiver can reload with the new
						// post.
						sendBroadcast(new Intent("update_dynamic.broadcast.action"));
						finish();
					} else {
						ToastUtil.toast(PublishDynamicActivity.this, "发表失败，服务器错误！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
