/*
 * Shows one dynamic, chosen by the "dynamicId" intent extra. Its author, text, counts and image
 * grid come from "dynamic_detail", and its paged comments from "dynamic_commentList" in an
 * XListView. Loading starts only when a stored user id exists. A progress dialog with a timeout
 * covers the first load and each comment submission. Like and love toggles and new comments post
 * to their endpoints, then send a message to handler, which either reloads the detail (clearing
 * icons first) or reloads comments from page 1; like and love successes also broadcast
 * "update_dynamic.broadcast.action" so the feed screen reloads.
 */
package com.example.jibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.DynamicCommentListAdapter;
import com.example.jibu.adapter.GridViewAdapter;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicShareItemActivity extends Activity implements XListView.IXListViewListener{
	private TextView tv_share_userName, tv_share_cotent, tv_share_time,
							tv_share_zanCount,tv_share_commentCount, tv_share_loveCount;
	private ImageCircleView iv_share_userImg;
	private GridView gv_share_icon;
	private ImageView iv_share_zan, iv_share_love;
	
	private EditText et_comment_dynamic;
	private Button btn_dynamic_addComment;
	
	private XListView lv_share_commentList;
	/**
	 * Comment rows for the adapter; filled page by page and cleared before each reload from page
	 * 1.
	 */
	private List<DynamicCommentList> list = new ArrayList<>();
	private DynamicCommentListAdapter adapter;
	/**
	 * 1-based comment page, incremented by geneItems and reset to 1 on refresh or after a new
	 * comment.
	 */
	private int page = 1;
	
	private int userId;
	private SharedPreferences sharedPreferences;
	private int dynamicId;
	
	/**
	 * Image names for the grid; getDynamicDetail appends to it, so UPDATE_DATA clears it before
	 * reloading.
	 */
	private List<String> icons = new ArrayList<>();
	private GridViewAdapter gridviewAdapter;
	
	private MyProgressDialog mProgressDialog;
	
	private static final int UPDATE_COMMENTLIST = 1;
	private static final int UPDATE_DATA = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_share_item);
		
		// -1 when the extra is missing; the value is still sent as-is in every request.
		dynamicId = getIntent().getIntExtra("dynamicId", -1);
		
		if(sharedPreferences == null){
			sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		
		setViews();
		// With no stored user (-1) nothing is fetched, but the listeners are still attached.
		if(userId != -1){
			// This dialog is dismissed by the comment-list response or its timeout, not by the
			// detail response.
			mProgressDialog.setMessage("正在加载数据...");
			mProgressDialog.show();
			getDynamicDetail();
			getDynamicCommentList(page);
		}
		addListener();
	}
	
	private void setViews(){
		// mHandler is created here, and it must exist before onRefresh or onLoadMore posts to it.
		mHandler = new Handler();
		iv_share_userImg = (ImageCircleView)findViewById(R.id.iv_share_userImg);
		tv_share_userName = (TextView)findViewById(R.id.tv_share_userName);
		tv_share_cotent = (TextView)findViewById(R.id.tv_share_cotent);
		tv_share_time = (TextView)findViewById(R.id.tv_share_time);
		tv_share_zanCount = (TextView)findViewById(R.id.tv_share_zanCount);
		tv_share_commentCount = (TextView)findViewById(R.id.tv_share_commentCount);
		tv_share_loveCount = (TextView)findViewById(R.id.tv_share_loveCount);
		gv_share_icon = (GridView)findViewById(R.id.gv_share_icon);
		iv_share_zan = (ImageView)findViewById(R.id.iv_share_zan);
		iv_share_love = (ImageView)findViewById(R.id.iv_share_love);
		
		et_comment_dynamic = (EditText)findViewById(R.id.et_comment_dynamic);
		btn_dynamic_addComment = (Button)findViewById(R.id.btn_dynamic_addComment);
		
		lv_share_commentList = (XListView)findViewById(R.id.lv_share_commentList);
		lv_share_commentList.setPullLoadEnable(true);
		lv_share_commentList.setXListViewListener(this);
		adapter = new DynamicCommentListAdapter(this, list);
		lv_share_commentList.setAdapter(adapter);
		
		gridviewAdapter = new GridViewAdapter(this, icons);
		gv_share_icon.setAdapter(gridviewAdapter);
		
		// When the dialog's timeout fires, the listener only shows a retry toast; the pending
		// request is left running.
		mProgressDialog = MyProgressDialog.createProgressDialog(this, 10000L, new MyProgressDialog.OnTimeOutListener() {
			
			@Override
			public void onTimeOut(ProgressDialog dialog) {
				ToastUtil.toast(PublicShareItemActivity.this, "请求超时,请重试！");
			}
		});
	}

	/**
	 * Posts dynamicId and userId. On 200, jsonResult is parsed as an object, each iconList entry
	 * is appended to icons, the text views are filled and the avatar is loaded. A missing key
	 * throws JSONException before any setText call, so the views stay as they were.
	 */
	private void getDynamicDetail() {
		RequestParams params = new RequestParams();
		params.put("dynamicId", dynamicId);
		params.put("userId", userId);
		HttpUtil.post("dynamic_detail", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						String userName = jsonObject.getString("userName");
						String userIcon = jsonObject.getString("icon");
						String content = jsonObject.getString("content");
						String createTime = jsonObject.getString("createTime");
						int dynamicTypeId = jsonObject.getInt("dynamicTypeId");
						int dynamicRelateId = jsonObject.getInt("dynamicRelateId");
						int zanCount = jsonObject.getInt("zanCount");
						int commentCount = jsonObject.getInt("commentCount");
						int loveCount = jsonObject.getInt("loveCount");
						boolean zan = jsonObject.getBoolean("zan");
						boolean love = jsonObject.getBoolean("love");
						
						JSONArray iconArray = jsonObject.getJSONArray("iconList");
						for(int i=0;i < iconArray.length(); i++){
							String icon = iconArray.getString(i);
							icons.add(icon);
						}
						
						tv_share_userName.setText(userName);
						tv_share_cotent.setText(content);
						tv_share_time.setText(createTime);
						tv_share_commentCount.setText(String.valueOf(commentCount));
						tv_share_zanCount.setText(String.valueOf(zanCount));
						tv_share_loveCount.setText(String.valueOf(loveCount));
						
						tv_share_userName.setText(userName);
						// The avatar URL is the server base from GlobalConsts, then a fixed upload
						// path, then the icon name.
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + userIcon,
										iv_share_userImg);
						
						// The grid is notified only after all icons have been appended.
						gridviewAdapter.notifyDataSetChanged();
						
						break;
					case 300:
						ToastUtil.toast(PublicShareItemActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts dynamicId and page, appends the parsed comments to list, then resizes the list view.
	 */
	private void getDynamicCommentList(int page) {
		RequestParams params = new RequestParams();
		params.put("dynamicId", dynamicId);
		params.put("page", page);
		HttpUtil.post("dynamic_commentList", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray array = new JSONArray(jsonResult);
						// A page of 10 or more rows shows the load-more footer and a shorter page
						// hides it; for example, 10 rows make it visible and 7 make it gone.
						if (array != null && array.length() >= 10)
							lv_share_commentList.setXListViewFooterViewVisibility(View.VISIBLE);
						else {
							lv_share_commentList.setXListViewFooterViewVisibility(View.GONE);
						}
						list.addAll(JSONPaser.parseDynamicCommentList(array));
						adapter.notifyDataSetChanged();
						// Runs after the adapter has been notified, so the new rows are already in
						// it.
						ListViewUtil.setListViewHeightBasedOnChildren(lv_share_commentList);
						// This dismisses the load dialog shown in onCreate; a successful comment
						// also ends up here through UPDATE_COMMENTLIST.
						mProgressDialog.dismiss();
						
						break;
					case 300:
						ToastUtil.toast(PublicShareItemActivity.this, "获取失败，服务器错误！");
						mProgressDialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Load-more step: advances page, then fetches that page and appends it.
	 */
	private void geneItems() {
		page++;
		getDynamicCommentList(page);
	}
	
	/**
	 * Stops both the refresh and load-more indicators right after the request is sent, not when
	 * its response arrives.
	 */
	private void onLoad() {
		lv_share_commentList.stopRefresh();
		lv_share_commentList.stopLoadMore();
		lv_share_commentList.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Both XListView callbacks wait 2000 ms on mHandler before acting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDynamicCommentList(page);
				onLoad();
				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}
	
	private void addListener(){
		lv_share_commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are shifted down by one before indexing list, so view position 1 maps
				// to list.get(0).
				int pos = position - 1;
				final String toUserName = list.get(pos).getUserName();
				final int toUserId = list.get(pos).getUserId();
				// Tapping another user's comment makes that user the reply target and sets a
				// matching hint. Tapping one's own comment makes the button comment on the dynamic
				// with toUserId 0 and leaves the hint unchanged.
				if (toUserId != (PublicShareItemActivity.this.userId)) {
					et_comment_dynamic.setHint("回复 " + toUserName + ":");
					// Replacing the button's listener is how the reply target reaches the next
					// submit; addDynamicComment puts the activity's onClick back afterwards.
					btn_dynamic_addComment.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							addDynamicComment(toUserId);
						}
						
					});
				} else {
					btn_dynamic_addComment.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							addDynamicComment(0);
						}
						
					});
				}
			}
		});
	}
	
	
	/**
	 * Dispatches on the clicked view's id; the add-comment case always passes toUserId 0.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_share_zan:
			setDynamicZan();
			break;
		case R.id.iv_share_love:
			setDynamicLove();
			break;
		case R.id.iv_public_share_item_back:
			finish();
			break;
		case R.id.btn_dynamic_addComment:
			addDynamicComment(0);
			break;
		}
	}
	private boolean zan;
	private int zanCount;
	/**
	 * Posts userId and dynamicId to toggle the like. Statuses 200 and 201 both reload the detail
	 * through UPDATE_DATA and broadcast the update action, while 300 only shows a toast.
	 */
	private void setDynamicZan() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("dynamicId", dynamicId);
		HttpUtil.post("dynamic_zan", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(PublicShareItemActivity.this, "点赞成功");
						handler.sendEmptyMessage(UPDATE_DATA);
						Intent intent = new Intent();
						intent.setAction("update_dynamic.broadcast.action");
						sendBroadcast(intent);
						break;
					case 201:
						ToastUtil.toast(PublicShareItemActivity.this, "取消点赞成功");
						handler.sendEmptyMessage(UPDATE_DATA);
						Intent intent1 = new Intent();
						intent1.setAction("update_dynamic.broadcast.action");
						sendBroadcast(intent1);
						break;
					case 300:
						ToastUtil.toast(PublicShareItemActivity.this, "点赞失败，服务器错误！");
						break;
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private boolean love;
	private int loveCount;
	/**
	 * Same flow as setDynamicZan, against the "dynamic_love" endpoint with its own toasts.
	 */
	private void setDynamicLove() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("dynamicId", dynamicId);
		HttpUtil.post("dynamic_love", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(PublicShareItemActivity.this, "点喜欢成功");
						handler.sendEmptyMessage(UPDATE_DATA);
						Intent intent = new Intent();
						intent.setAction("update_dynamic.broadcast.action");
						sendBroadcast(intent);
						break;
					case 201:
						ToastUtil.toast(PublicShareItemActivity.this, "取消喜欢成功");
						handler.sendEmptyMessage(UPDATE_DATA);
						Intent intent1 = new Intent();
						intent1.setAction("update_dynamic.broadcast.action");
						sendBroadcast(intent1);
						break;
					case 300:
						ToastUtil.toast(PublicShareItemActivity.this, "点喜欢失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Blank text only shows a toast. Otherwise the dialog is shown, the keyboard hidden and the
	 * field cleared before the request is sent, so the text survives only in content. On 200 the
	 * comments reload from page 1 via UPDATE_COMMENTLIST.
	 */
	private void addDynamicComment(int toUserId) {
		String content = et_comment_dynamic.getText().toString();
		if(!content.equals("") && content != null){
			mProgressDialog.setMessage("亲，正在提交...");
			mProgressDialog.show();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_comment_dynamic.getWindowToken(), 0);
			et_comment_dynamic.setText("");
			et_comment_dynamic.setHint("说点什么吧");// 发出后，下一条评论给动态本身
			// Restoring the default listener, whose add-comment case sends 0, means a reply target
			// chosen by tapping a comment lasts for one submission only.
			btn_dynamic_addComment.setOnClickListener(PublicShareItemActivity.this::onClick);
			RequestParams params = new RequestParams();
			params.put("dynamicId", dynamicId);
			params.put("userId", userId);
			// 0 when called from onClick or from a tap on one's own comment; otherwise the tapped
			// commenter's id.
			params.put("toUserId", toUserId);
			params.put("content", content);
			
			HttpUtil.post("dynamic_addComment", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("jsonStatus")) {
						case 200:
							mProgressDialog.dismiss();
							ToastUtil.toast(PublicShareItemActivity.this, "评论成功");
							handler.sendEmptyMessage(UPDATE_COMMENTLIST);
							break;
						case 300:
							mProgressDialog.dismiss();
							ToastUtil.toast(PublicShareItemActivity.this, "评论失败，服务器错误！");
							break;
						}
					} catch (JSONException e) {
						// The dialog is dismissed for 200, 300 and a JSON error; any other status
						// leaves it to its timeout.
						mProgressDialog.dismiss();
						e.printStackTrace();
					}
				}
				
			});
		}else{
			ToastUtil.toast(this, "亲，内容不能为空哦");
		}
	}

	/**
	 * Static, so this counter is shared by every instance of the activity.
	 */
	private static int refreshCnt = 0;
	private int start = 0;
	private Handler mHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_COMMENTLIST:
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDynamicCommentList(page);
				break;
			case UPDATE_DATA:
				// Cleared first because getDynamicDetail appends to icons; without this, the grid
				// would show each image twice after a toggle.
				icons.clear();
				getDynamicDetail();
				
			default:
				break;
			}
		};
	};
}
