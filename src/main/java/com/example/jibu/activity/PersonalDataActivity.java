/*
 * Shows the signed-in user's profile and lets them edit it. On create it reads the user id from
 * the "user_file_name" preferences and posts "user_query" to fill the text views and the avatar.
 * The edit dialogs change only the text views, and nothing is sent until the save button is
 * pressed. That button's listener is installed only when the handler receives an avatar path,
 * either from the query or from an image upload. The avatar path runs from album or camera, to the
 * crop screen, to "upload_image", then through the handler to the save listener. Saving posts
 * "user_edit", broadcasts an update, stores height and weight in preferences and closes the
 * screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.util.FileUtils;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageTools;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.PickerView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDataActivity extends Activity {
	private TextView tv_nickName;
	private TextView tv_userGender;
	private TextView tv_userHeight;
	private TextView tv_userWeight;
	private TextView tv_userBirthday;
	private ImageView iv_userHeadImg;
	private MyProgressDialog mProgressDialog;
	/**
	 * Uri of the file the camera is told to write its photo to; set in camera().
	 */
	private Uri imageUri;
	/**
	 * Image file to upload, set in the CROP_PICTURE branch of onActivityResult from the crop
	 * result.
	 */
	private File file;
	private SharedPreferences sharedPreferences;
	private PickerView pv_height;
	private PickerView pv_weight;
	private Button btn_changeEnd;
	/**
	 * -1 when the preferences hold no user id; then no query runs, and the save button never gets
	 * a listener.
	 */
	private int userId;
	private final int PHOTO_PICKED_WITH_DATA = 0x100;// 从图库选
	private final int CAMERA_WITH_DATA = 0x101;// 照相机拍照
	/**
	 * Both album() and camera() start their activity with this code, so onActivityResult handles
	 * both alike and tells them apart only by whether the result intent carries a Uri.
	 */
	private final int PHOTO_REQUEST_CUT = 0x102;// 选图或拍照返回后启动裁剪
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		if (sharedPreferences==null) {
			sharedPreferences=getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		// The -1 default marks "no logged-in user" and is checked just below.
		userId=sharedPreferences.getInt("user_id", -1);
		/** 初始化控件 */
		setViews();
		if(userId!=-1) {
			/** 获取用户数据 */
			getUserOverView(userId);
		}
	}
	
	/** 初始化控件 */
	private void setViews() {
		iv_userHeadImg=(ImageView) findViewById(R.id.iv_userHeadImg);
		tv_nickName=(TextView) findViewById(R.id.tv_nickName);
		tv_userGender=(TextView) findViewById(R.id.tv_userGender);
		tv_userHeight=(TextView) findViewById(R.id.tv_userHeight);
		tv_userWeight=(TextView) findViewById(R.id.tv_userWeight);
		tv_userBirthday=(TextView) findViewById(R.id.tv_userBirthday);
		btn_changeEnd=(Button) findViewById(R.id.btn_changeEnd);
		// One progress dialog is shared by the query, the upload and the save; after 60 000 ms it
		// shows a timeout toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(
				PersonalDataActivity.this, 60 * 1000L, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog progressDialog) {
						Toast.makeText(PersonalDataActivity.this, "请求超时,请重试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/** 查询用户信息 */
	private void getUserOverView(final int userId) {
		// The server looks the user up by the "id" parameter.
		RequestParams params=new RequestParams();
		params.put("id", userId);
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.show();
		HttpUtil.post("user_query", params, new MyJsonHttpResponseHandler(PersonalDataActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 means success and 300 a server error; any other status is ignored.
					int jsonStatus=response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						// "jsonResult" holds the user as a JSON string, so it is parsed a second
						// time.
						String jsonResult=response.getString("jsonResult");
						JSONObject object=new JSONObject(jsonResult);
						int id=object.getInt("id");
						String name=object.getString("name");
						String account=object.getString("account");
						String icon=object.getString("icon");
						String gender=object.getString("gender");
						int height=object.getInt("height");
						double weight=object.getDouble("weight");
						String birthday=object.getString("birthday");
						Log.i("Personal", id+"--"+name+"--"+account+"--"+icon+"--"+gender+"--"+height+"--"+weight+"--"+birthday);
						// Any gender value other than "M" is shown as 女.
						String s = gender.equals("M") ? "男" : "女";
						tv_nickName.setText(name);
						tv_userGender.setText(s);
						tv_userHeight.setText(String.valueOf(height));
						// The cast drops the fraction, so a weight of 65.8 is shown as 65.
						tv_userWeight.setText(String.valueOf((int)weight));
						// org.json's getString turns a JSON null into the text "null", so a
						// missing birthday leaves the text view unchanged.
						if (!birthday.equals("null")) {
							tv_userBirthday.setText(birthday);
						}
						/** 获取头像 */
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + icon, iv_userHeadImg);
						mProgressDialog.dismiss();
						/** 发送头像地址消息 */
						Message msg=new Message();
						msg.what=1;
						Bundle bundle=new Bundle();
						bundle.putString("icon", icon);
						msg.setData(bundle);
						PersonalDataActivity.this.handler.sendMessage(msg);
						break;
					case 300:
						mProgressDialog.dismiss();
						ToastUtil.toast(PersonalDataActivity.this, "获取个人信息失败，服务器错误！");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					ToastUtil.toast(PersonalDataActivity.this, "获取个人信息失败，服务器错误！");
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 点击事件 */
	public void onClick(View v) {
        // Each edit case only updates on-screen text; the server sees the changes only when
        // btn_changeEnd is pressed.
        switch (v.getId()) {
		case R.id.iv_personalData_back:
			finish();
			break;
		case R.id.iv_userHeadImg:/** 头像 */
			selectImg();
			break;
		case R.id.set_personalNickName:/** 昵称 */
			reNickName();
			break;
		case R.id.set_personalGender:/** 性别 */
			resetGender();
			break;
		case R.id.set_personalHeight:/** 身高 */
			resetHeight();
			break;
		case R.id.set_personalWeight:/** 体重 */
			resetWeight();
			break;
		case R.id.set_personalBirthday:/** 生日 */
			resetBirthday();
			break;
		default:
			break;
		}
	}
	
	/** 设置所有资料 */
	private void setPersonalData(final String icon) {
		// Each call replaces the previous listener, so the icon from the latest handler message is
		// the one that gets saved.
		btn_changeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=tv_nickName.getText().toString();
				String userGender=tv_userGender.getText().toString();
				String gender=null;
				// Reverses the display mapping from getUserOverView: 男 becomes "M", and anything
				// else becomes "F".
				if(userGender.equals("男")) {
					gender="M";
				}else {
					gender="F";
				}
				// Parsing expects numeric text, as written by the query or by the picker dialogs.
				final int height = Integer.parseInt(tv_userHeight.getText().toString());
				final double weight = Double.parseDouble(tv_userWeight.getText().toString());
				String birthday=tv_userBirthday.getText().toString();
					// The form is sent only if every field is non-empty and height and weight are
					// non-zero.
					if (!name.isEmpty()&&!userGender.isEmpty()&&height!=0&&weight!=0&&!birthday.isEmpty()) {
					mProgressDialog.setMessage("正在提交...");
					mProgressDialog.show();
					RequestParams params=new RequestParams();
					params.put("id", userId);
					params.put("icon", icon);
					params.put("name", name);
					params.put("gender", gender);
					params.put("height", height);
					params.put("weight", Double.valueOf(weight));
					// The birthday text is yyyy-MM-dd, so midnight is appended, e.g. "1990-05-05
					// 00:00:00".
					params.put("birthday", birthday+" 00:00:00");
					HttpUtil.post("user_edit", params, new MyJsonHttpResponseHandler(PersonalDataActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// optInt yields 0 when "jsonStatus" is missing, so such a reply
							// matches neither branch.
							if (response.optInt("jsonStatus")==200) {
								mProgressDialog.dismiss();
								Toast.makeText(PersonalDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								/** 发送广播，通知“我” 更新数据 */
								Intent intent = new Intent();
								// Notifies the "me" screen, via this action, to reload its data.
								intent.setAction("update.me.broadcast.action");
								sendBroadcast(intent);
								/** 把身高、体重保存在SP里面 */
								SharedPreferences.Editor editor=sharedPreferences.edit();
								// Weight is stored truncated to an int, e.g. 65.8 becomes 65.
								editor.putInt("weight_value",(int)weight);
								editor.putInt("height_value",height);
								editor.commit();
								finish();
							}else if (response.optInt("jsonStatus")==300) {
								Toast.makeText(PersonalDataActivity.this, "修改失败,服务器错误！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else {
					ToastUtil.toast(PersonalDataActivity.this, "亲，资料还未填写完整，不能保存哦");
				}
			}
		});
	}
	
	/** 头像选取方式 */
	private void selectImg() {
		// Item 0 opens the gallery and item 1 the camera.
		new AlertDialog.Builder(PersonalDataActivity.this)
        .setTitle("头像修改")
        .setItems(new String[] {"相册", "拍照"},
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                        switch (which) {
                                        case 0:
                                                album();
/** 从图库选 */
                                                break;
                                        case 1:
                                                camera();
/** 照相机拍照 */
                                                break;
                                        default:
                                                break;
                                        }
                                }
        }).create().show();
	}
	
	/** 修改昵称 */
	private void reNickName() {
		// The dialog stays open until a non-empty nickname is confirmed; the name is only copied
		// into tv_nickName.
		View reNickName_dialog = getLayoutInflater().inflate(R.layout.renickname_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(PersonalDataActivity.this).setView(reNickName_dialog).show();
		Button btn_sure = (Button) reNickName_dialog.findViewById(R.id.btn_sure);
		final EditText et_NickName=(EditText) reNickName_dialog.findViewById(R.id.et_NickName);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=et_NickName.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					tv_nickName.setText(text);
					dialog.dismiss();
				}else {
					Toast.makeText(PersonalDataActivity.this, "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/** 修改性别 */
	private void resetGender() {
		// The choice is written as the display text that setPersonalData maps back to "M" or "F".
		new AlertDialog.Builder(PersonalDataActivity.this)
        .setTitle("性别修改")
        .setItems(new String[] {"男", "女"},
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                        switch (which) {
                                        case 0:
                                        	tv_userGender.setText("男");/**男*/
                                                break;
                                        case 1:
                                        	tv_userGender.setText("女");/**女*/
                                                break;
                                        default:
                                                break;
                                        }
                                }
        }).create().show();
	}
	
	/*改变身高*/
	private void resetHeight() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		View view = View.inflate(getApplication(), R.layout.pickerview_height,
				null);
		Window window = dialog.getWindow();
		pv_height = (PickerView) view.findViewById(R.id.pv_height);
		List<String> data = new ArrayList<String>();
		// The list holds the values 60 to 230, i.e. 171 entries, so index 110 is "170", matching
		// the default text set just below.
		for (int i = 60; i < 231; i++) {
			data.add(String.valueOf(i));
		}
		pv_height.setData(data);
		pv_height.setSelected(110);
		/** 默认身高 */
		tv_userHeight.setText("170");
		pv_height.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tv_userHeight.setText(text);
			}
		});
		/** 完成按钮 */
		Button bt_done = (Button) view.findViewById(R.id.bt_done);
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The custom view is set after show(), so the dialog's own layout, installed when it is
		// first shown, does not replace it.
		window.setContentView(view);
	}
	
	/** 改变体重 */
	private void resetWeight() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		View view = View.inflate(getApplication(), R.layout.pickerview_weight,
				null);
		Window window = dialog.getWindow();
		pv_weight = (PickerView) view.findViewById(R.id.pv_weight);
		List<String> data = new ArrayList<String>();
		// The list holds the values 40 to 180, so index 20 is "60", matching the default weight
		// set below.
		for (int i = 40; i < 181; i++) {
			data.add(String.valueOf(i));
		}
		pv_weight.setData(data);
		pv_weight.setSelected(20);
		/** 默认体重 */
		tv_userWeight.setText("60");
		pv_weight.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tv_userWeight.setText(text);
			}
		});
		/** 完成按钮 */
		Button bt_done = (Button) view.findViewById(R.id.bt_done);
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The content is set after show() for the same reason as in resetHeight.
		window.setContentView(view);
	}
	
	/*改变生日*/
	private void resetBirthday() {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog=new DatePickerDialog(PersonalDataActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						Calendar c = Calendar.getInstance();
						// monthOfYear is zero-based, as Calendar.MONTH is, so 1990/4/5 is
						// formatted as "1990-05-05".
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");
						String date = f.format(c.getTime());
						tv_userBirthday.setText(date);
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}
	
	/*拍照*/
	private void camera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		SharedPreferences sp = getSharedPreferences("temp",
				MODE_PRIVATE);
		// Deletes the previous temp photo whose name was saved under "tempName" before a new name
		// is chosen.
		ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sp.getString("tempName",""));
		// 保存在sd卡上面的文件名
		String fileName = Tools.GetcutnameString() + ".jpg";
		SharedPreferences.Editor et = sp.edit();
		// The name is persisted so that onActivityResult can rebuild the photo path, because a
		// camera result given EXTRA_OUTPUT may carry no Uri.
		et.putString("tempName", fileName);
		et.commit();
		imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory(), fileName));
	// 指定照片保存路径（SD卡）
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The result comes back under PHOTO_REQUEST_CUT, which starts cropping.
		startActivityForResult(openCameraIntent,PHOTO_REQUEST_CUT);
	}
	
	/*照片*/
	private void album() {
		// The gallery returns the picked image's Uri in the result intent, which the
		// PHOTO_REQUEST_CUT branch uses.
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			"image/*");
		startActivityForResult(openAlbumIntent, PHOTO_REQUEST_CUT);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 如果是裁剪后的图片，则替换当前头像
			case CROP_PICTURE:
				// Handles the crop result: it shows the new avatar and uploads it.
				Uri mImageCaptureUri = null;
				Bitmap photo =null;
				// The first attempt decodes the file at the path of the returned Uri and remembers
				// that file for upload.
				mImageCaptureUri=data.getData();
				if (mImageCaptureUri !=null) {
					photo = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
					Log.i("TAG", "path5="+mImageCaptureUri.getPath());
					file = new File(mImageCaptureUri.getPath());
				}

				// Fallback: because cropImage asks for return-data, the bitmap may arrive in the
				// "data" extra; it is saved under FileUtils.SDPATH as <name>.jpg, which becomes
				// the upload file.
				if (photo ==null) {
					Bundle extra = data.getExtras();
					if (extra !=null && extra.get("data") !=null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						String picName=Tools.GetcutnameString();
						FileUtils.saveBitmap(photo,picName);
						file = new File(FileUtils.SDPATH, picName+".jpg");
					}
				}
				// The cropped bitmap is shown at once; after a successful upload the server copy
				// replaces it.
				iv_userHeadImg.setImageBitmap(photo);
				try {
					upLoadImage(file);
				} catch (FileNotFoundException e) {
					Toast.makeText(PersonalDataActivity.this, "上传失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_CUT:
				/** 选图或拍照返回后，取得图片地址并启动裁剪 */
				Uri path = null;
				// A gallery pick carries a Uri; otherwise the photo is assumed to be the camera
				// file named in the "temp" preferences.
				if (data!=null && data.getData()!=null) {
					path = data.getData();
					System.out.println("Data");
					Log.i("TAG", "path1="+path.getPath());
				} else {
					System.out.println("File");
					SharedPreferences sp = getSharedPreferences("temp",
							MODE_PRIVATE);
					String fileName = sp.getString("tempName","");
					path = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), fileName));
						Log.i("TAG", "path2="+path.getPath());
				}
				// Sends the chosen image to the crop screen, whose result returns under
				// CROP_PICTURE.
				cropImage(path, 500, 500, CROP_PICTURE);
				break;
			default:
				break;
			}
		}
	}
	
	/** 上传图片 */
	private void upLoadImage(final File file) throws FileNotFoundException {
		// Sends the file under "upload" together with its file name.
		RequestParams params=new RequestParams();
		params.put("upload", file);
		params.put("uploadFileName", file.getName());
		mProgressDialog.setMessage("正在上传图片...");
		mProgressDialog.show();
		HttpUtil.post("upload_image", params, new MyJsonHttpResponseHandler(PersonalDataActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 means success; 300 is a server error, 301 a wrong image type and 302 an
					// image over 5 MB.
					int jsonStatus=response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						mProgressDialog.dismiss();
						Toast.makeText(PersonalDataActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						// The server's stored name is read from "uploadPath" inside the nested
						// "jsonResult" string.
						String jsonResult = (String)response.get("jsonResult");
						JSONObject object=new JSONObject(jsonResult);
						String path = object.getString("uploadPath");
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + path, iv_userHeadImg);
						// what=2 makes the handler reinstall the save listener with the new icon
						// path; the profile keeps the old avatar until the user presses save.
						Message msg = PersonalDataActivity.this.handler.obtainMessage();
						msg.what=2;
						Bundle bundle=new Bundle();
						bundle.putString("icon", path);
						msg.setData(bundle);
						PersonalDataActivity.this.handler.sendMessage(msg);
						 // 上传完成后删除本地图片
						file.delete();
						break;
					case 300:
						mProgressDialog.dismiss();
						Toast.makeText(PersonalDataActivity.this, "上传失败，服务器错误！", Toast.LENGTH_LONG).show();
					break;
					case 301:
						mProgressDialog.dismiss();
						Toast.makeText(PersonalDataActivity.this, "上传失败，图片类型错误！", Toast.LENGTH_LONG).show();
					break;	
					case 302:
						mProgressDialog.dismiss();
						Toast.makeText(PersonalDataActivity.this, "上传失败，图片不可大于5M，请重新上传！", Toast.LENGTH_LONG).show();
					break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A malformed reply closes the progress dialog without a toast.
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 收到头像地址后设置提交按钮 */
	private Handler handler = new Handler() {
		// Both message kinds do the same thing: they hand the icon path to setPersonalData so the
		// save button submits it.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				/**更新头像*/
				String icon1=msg.getData().getString("icon");
				setPersonalData(icon1);
				break;
			case 2:
				/**更新头像*/
				String icon2=msg.getData().getString("icon");
				setPersonalData(icon2);
				break;
			}
		}
	};
	
	/** 修剪头像 */
	private static final int CROP_PICTURE = 3;
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a crop activity to cut the image at uri to a 1:1 square.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
	// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output size comes from R.dimen.photo_size, converted to pixels and truncated to an
		// int.
		int imageSize = (int) getResources().getDimension(R.dimen.photo_size);
		intent.putExtra("outputX", imageSize);
		intent.putExtra("outputY", imageSize);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		String tempfileName = Tools.GetcutnameString() + ".png";
		// The crop output goes to a freshly named file in external storage.
		Uri mCropUri =Uri.parse("file://"+Environment.getExternalStorageDirectory().getPath()+"/"+tempfileName);
		// With return-data the crop activity may also return the bitmap as the "data" extra, which
		// onActivityResult uses when the returned Uri gives no decodable file.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		startActivityForResult(intent,requestCode);
	}
}
