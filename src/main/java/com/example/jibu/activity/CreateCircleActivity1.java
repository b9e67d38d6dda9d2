/*
 * Lets the user enter a circle's name, description and contact phone, pick an avatar from the
 * gallery or camera, crop it, upload it, and then apply to create the circle. Both image sources
 * return under PHOTO_REQUEST_CUT, which opens the system crop screen. The CROP_PICTURE result
 * gives a bitmap and a file that upLoadImage posts to "upload_image". A successful upload passes
 * the server path through the handler into the icon field. submitCreateCircle will not post
 * "circle_apply" until icon is set, so an upload must finish before the application is sent.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.jibu.MyApplication;
import com.example.jibu.R;
import com.example.jibu.util.FileUtils;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageTools;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子页面 1
 */
public class CreateCircleActivity1 extends Activity {
	
	private EditText et_circleName;//圈子名称
	private EditText et_circleInfo;//圈子简介
	private EditText et_userPhone;//联系电话
	private ImageView iv_image;//圈子头像
	private MyProgressDialog mProgressDialog;// 自定义进度条
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the "user_file_name" preferences; -1 when no id is stored, and sent unchanged with
	 * the application.
	 */
	private int userId;//用户id
	/**
	 * Server path of the uploaded avatar; null until an upload succeeds, and checked by
	 * submitCreateCircle before submitting.
	 */
	private String icon;//头像url
	
	/**
	 * Request code for the crop result, distinct from PHOTO_REQUEST_CUT so onActivityResult can
	 * tell the picker stage from the crop stage.
	 */
	private static final int CROP_PICTURE = 3;
	private final int PHOTO_PICKED_WITH_DATA = 0x100;//相册选择照片
	private final int CAMERA_WITH_DATA = 0x101;//拍照
	private final int PHOTO_REQUEST_CUT = 0x102;//裁剪
	
	private File mTempFile = new File(Environment.getExternalStorageDirectory(), Tools.GetcutnameString() + ".jpg");//拍照时保存照片的文件
	private File file;
	private Uri imageUri;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. It copies the
	 * "icon" string from the message bundle into the icon field and does not look at msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			icon = data.getString("icon");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle_activity1);
		
		if(sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences(
					"user_file_name", Activity.MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		
		setViews();//初始化视图
		addListener();//添加监听事件
	}

	/**
	 * 设置视图
	 */
	private void setViews() {
		et_circleName = (EditText) findViewById(R.id.et_circleName);
		et_circleInfo = (EditText) findViewById(R.id.et_circleInfo);
		et_userPhone = (EditText) findViewById(R.id.et_userPhone);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		
		// Dialog shared by the upload; after 60000 ms without a dismiss the listener only shows a
		// timeout toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(this,
				60000L, new MyProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(ProgressDialog mDialog) {
						Toast.makeText(CreateCircleActivity1.this, "请求超时,请重试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		// Clicks on any other view id fall through and do nothing.
		switch(view.getId()) {
		case R.id.iv_createcircle1_back://返回
			this.finish();
			break;
		case R.id.iv_image://圈子头像
			selectImg();
			break;
		case R.id.btn_submit://提交申请
			submitCreateCircle();
			break;
		}
	}
	
	private void selectImg() {
		 new AlertDialog.Builder(this).setTitle("选择图像")
         .setItems(
					new String[] { "相册", "拍照" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into the item array: 0 is the gallery, 1 is the
							// camera.
							switch (which) {
							case 0:
								album();
								break;
							case 1:
								camera();
								break;
							}
						}
					}).create().show();
	}
	
	private void camera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		//把上一次的照片删除
		SharedPreferences preferences = getSharedPreferences("temp", MODE_PRIVATE);
		String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String tmpName =  preferences.getString("tempName", "");
		ImageTools.deletePhotoAtPathAndName(tmpPath, tmpName);
		//把图片名字保存
		String tempName = Tools.GetcutnameString() + ".jpg";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tempName", tempName);
		editor.commit();
		
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tempName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Uses the same request code as album(), so both results reach the branch that starts
		// cropping.
		startActivityForResult(openCameraIntent, PHOTO_REQUEST_CUT);
	}
	
	private void album() {
		Intent openAlbumIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		openAlbumIntent
				.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
		
		// The picked image comes back as a URI in the result intent's data, which onActivityResult
		// reads first.
		startActivityForResult(openAlbumIntent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the current image and file unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			switch (requestCode) {
			case PHOTO_REQUEST_CUT://选择或拍摄照片返回，进入裁剪

				Uri uri = null;// 图片的uri地址
				// A gallery pick carries a content URI in data. A camera capture with EXTRA_OUTPUT
				// usually does not, so the else branch points at the file named in the "temp"
				// preferences by camera().
				if (data != null && data.getData() != null) {
					uri = data.getData();
					System.out.println("Data");
					Log.i("TAG", "path1=" + uri.getPath());
				} else {
					System.out.println("File");
					SharedPreferences preferences = getSharedPreferences(
							"temp", MODE_PRIVATE);
					String imageName = preferences.getString("tempName", "");
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), imageName));
					Log.i("TAG", "path2=" + uri.getPath());

				}

				// Starts the crop screen; its result comes back under CROP_PICTURE.
				cropImage(uri, 500, 500, CROP_PICTURE);
				break;
			case CROP_PICTURE://裁剪完成，上传图片
				// First tries to decode a file at the returned URI's path and remembers that file
				// for upload.
				Uri u = data.getData();
				if(u != null) {
					bm = BitmapFactory.decodeFile(u.getPath());
					Log.i("TAG", "path5=" + u.getPath());
					file = new File(u.getPath());
				}
				// If no bitmap was decoded, falls back to the "data" bitmap that return-data asks
				// the crop screen to include. It is written to FileUtils.SDPATH under a time-based
				// name, and that new .jpg becomes the file to upload.
				if(bm == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bm = (Bitmap) extras.get("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						String timeString = Tools.GetcutnameString();
						FileUtils.saveBitmap(bm, timeString);
						file = new File(FileUtils.SDPATH, timeString + ".jpg");
					}
				}
				// Shows the local crop at once; after a successful upload the image is replaced by
				// the server copy.
				iv_image.setImageBitmap(bm);
				try {
					upLoadImage(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 上传图片
	 * @throws FileNotFoundException 
	 */
	private void upLoadImage(final File file) throws FileNotFoundException {
		// Multipart request with the file under "upload" and its bare name under "uploadFileName".
		// Adding a File to RequestParams declares FileNotFoundException, which this method passes
		// on.
		RequestParams params = new RequestParams();
		params.put("upload", file);
		params.put("uploadFileName",file.getName());// 文件名
		mProgressDialog.setMessage("正在上传图片...");
		mProgressDialog.show();
		HttpUtil.post("upload_image", params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status codes: 200 success, 300 server error, 301 wrong image type, 302 image
					// larger than 5 MB. Each listed branch dismisses the progress dialog.
					switch (response.getInt("jsonStatus")) {
					case 200://上传成功
						mProgressDialog.dismiss();
						Toast.makeText(CreateCircleActivity1.this, "上传成功", Toast.LENGTH_LONG).show();
						// The local file is removed once the server holds a copy.
						file.delete();
						// jsonResult is itself a JSON string, so it is parsed a second time to
						// read uploadPath.
						String jsonResult = (String)response.get("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						// This local icon shadows the field, so the field is set only by the
						// handler message sent below.
						String icon = jsonObject.getString("uploadPath");
						// The image URL is the server root plus "/app/upload/images/" plus the
						// returned path.
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/app/upload/images/" + icon, iv_image);
						Message message = handler.obtainMessage();
						message.what = 2;
						Bundle data = new Bundle();
						data.putString("icon", icon);
						message.setData(data);
						handler.sendMessage(message);
						break;
					case 300://服务器错误
						mProgressDialog.dismiss();
						Toast.makeText(CreateCircleActivity1.this, "上传失败，服务器错误！", Toast.LENGTH_LONG).show();
						break;
					case 301://图片类型错误
						mProgressDialog.dismiss();
						Toast.makeText(CreateCircleActivity1.this, "上传失败，图片类型错误！", Toast.LENGTH_LONG).show();
						break;
					case 302://图片过大
						mProgressDialog.dismiss();
						Toast.makeText(CreateCircleActivity1.this, "上传失败，图片不可大于5M，请重新上传！", Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 
	 * 裁剪图片方法实现 
	 *  
	 * @param uri 
	 */  
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode){  
		// Implicit crop intent with a 1:1 aspect ratio. Both output sides use the
		// R.dimen.photo_size dimension in pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		int imageSize = (int) getResources().getDimension(R.dimen.photo_size);
		intent.putExtra("outputX", imageSize);  
		intent.putExtra("outputY", imageSize);  
		intent.putExtra("outputFormat", "JPEG"); // 图片格式  
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别  
		String tempfileName = Tools.GetcutnameString();
		// The output is a time-named .png in the external storage root, passed as EXTRA_OUTPUT.
		// return-data also requests the bitmap in the extras, and onActivityResult reads whichever
		// one arrives.
		Uri mCropUri = Uri.parse("file://"+
				Environment.getExternalStorageDirectory().getPath()+"/"+
				tempfileName+".png");
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		startActivityForResult(intent, requestCode);  
	}
	
	/**
	 * 提交创建圈子申请
	 */
	private void submitCreateCircle() {
		String circleName = et_circleName.getText().toString();
		String description = et_circleInfo.getText().toString();
		String tel = et_userPhone.getText().toString();
		// Location is read from the application singleton when the user submits.
		double longitude = MyApplication.getInstance().getLongitude();
		double latitude = MyApplication.getInstance().getLatitude();
		
		// Only exact emptiness is checked, so text made only of spaces passes this test.
		if(tel.isEmpty() || description.isEmpty() || circleName.isEmpty() || tel.isEmpty()) {
			ToastUtil.toast(this, "亲，请完善资料后再提交申请");
			return;
		}
		// The phone must be exactly 11 characters, so a 10-digit entry is rejected here. An
		// 11-character entry holding a letter passes here and is caught by the digit check below.
		if(tel.length() != 11) {
			ToastUtil.toast(this, "亲，手机号长度不正确");
			return;
		}
		if(!TextUtils.isDigitsOnly(tel)) {
			ToastUtil.toast(this, "手机号必须为数字!");
			return;
		}
		// Blocks submission until upLoadImage's success has set icon through the handler.
		if(icon == null || icon.isEmpty()) {
			ToastUtil.toast(this, "圈子图像还没有上传哦!");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("circleName", circleName);
		params.put("description", description);
		params.put("tel", tel);
		params.put("longitude", Double.valueOf(longitude));
		params.put("latitude", Double.valueOf(latitude));
		params.put("icon", icon);
		// Status 200 closes the page, and 300 shows a server error. Any other status does nothing.
		HttpUtil.post("circle_apply", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch(response.getInt("jsonStatus")) {
					case 200://申请成功
						ToastUtil.toast(CreateCircleActivity1.this, "申请成功,审批中...");
						finish();
						break;
					case 300://服务器错误
						ToastUtil.toast(CreateCircleActivity1.this, "申请失败，服务器错误！");
						break;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
