/*
 * Shows one circle topic with its comment thread and lets the user comment either on the topic or
 * as a reply to another user's comment. onCreate resolves topicId from the launching intent and
 * builds the views, then fires two independent requests. circle_topicDetail fills the header
 * views, and circle_replyList appends a page of comments to list, which backs the adapter. Tapping
 * a comment rebinds the send button to a reply target. Posting resets the button back to onClick,
 * and on success a Handler message reloads the comments from page 1.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.DynamicCommentListAdapter;
import com.example.jibu.entity.DynamicCommentList;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.MyProgressDialog;
import com.example.jibu.view.XScrollView;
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

public class TopicActivity extends Activity implements XScrollView.IXScrollViewListener {
	private ImageCircleView iv_topic_userIcon;
	private ImageView iv_topicImg;
	private TextView tv_topicName,tv_topicInfo,tv_userName,tv_topic_time;
	private TextView tv_topic_zanCount,tv_topic_commentCount,tv_circle_name;
	private ListView lv_topicComment;
	private Button btn_topic_addComment;
	private EditText et_topic_access;
	private XScrollView mScrollView;
	private SharedPreferences sharedPreferences;
	/**
	 * userId comes from user_file_name ("user_id", default -1); topicId comes from the intent and
	 * is also -1 when the extra is absent.
	 */
	private int userId,topicId;
	/**
	 * The comment page last requested. Load-more advances it, while refresh and a successful post
	 * reset it to 1.
	 */
	private int page = 1;
	private List<DynamicCommentList> list = new ArrayList<DynamicCommentList>();
	private DynamicCommentListAdapter adapter;
	private int start = 0;
	private static int refreshCnt = 0;
	private Handler mHandler;
	/**
	 * The what code that the posting callback sends to handler to trigger a reload of the
	 * comments.
	 */
	private static final int UPDATE_REPLYLIST=100;
	
	/**
	 * Created in setViews with a 10000 ms timeout whose listener shows a retry toast; it is shown
	 * while a comment is being posted.
	 */
	private MyProgressDialog mProgressDialog;
	
	/**
	 * 添加评论判断回复评论还是回复话题
	 */
	private void addListener() {
		// Each tap replaces the send button's click listener, so the target chosen by the last
		// tapped row stays in effect until addTopicComment submits non-empty text and restores
		// onClick.
		lv_topicComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//话题下评论人的登录名
				final String toUserName=list.get(position).getUserName();
				//话题下评论人的id
				int toUserId=list.get(position).getUserId();
				//话题下评论的id
				final int parentId=list.get(position).getId();
				
				//回复别人的评论
				if (toUserId!=userId) {
					// Tapping another user's comment replies to it, using that comment's id as
					// parentId and showing the target name in the hint. Tapping one's own comment
					// falls back to a topic comment with parentId 0 and leaves the hint unchanged.
					et_topic_access.setHint("回复 "+toUserName+":");
					btn_topic_addComment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addTopicComment(parentId);
						}
					});
				}else{
					//回复话题
					btn_topic_addComment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addTopicComment(0);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Also serves as the send button's default listener, restored in addTopicComment; for that
	 * button it posts a topic-level comment with parentId 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topic_back: //返回动态界面
			finish();
			break;
		case R.id.btn_topic_addComment: //添加评论
			addTopicComment(0);
			break;
		default:
			break;
		}
	}
	
	
	private void setViews() {
		// Created here, before any onRefresh or onLoadMore can post delayed work to it.
		mHandler = new Handler();
		mScrollView = (XScrollView) findViewById(R.id.sv_topic);
		tv_circle_name=(TextView)findViewById(R.id.tv_circle_name);
		et_topic_access=(EditText)findViewById(R.id.et_topic_access);
		btn_topic_addComment=(Button)findViewById(R.id.btn_topic_addComment);
		
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(Tools.getTime());
		
		// The header views and the comment list live in a separately inflated layout handed to the
		// scroll view, so they are looked up on v, not on the activity.
		View v = LayoutInflater.from(this).inflate(R.layout.scrollview_topic_content, null);
		if (v!=null) {
			iv_topic_userIcon=(ImageCircleView)v.findViewById(R.id.iv_topic_userIcon);
			iv_topicImg=(ImageView)v.findViewById(R.id.iv_topicImg);
			tv_topicName=(TextView)v.findViewById(R.id.tv_topicName);
			tv_topicInfo=(TextView)v.findViewById(R.id.tv_topicInfo);
			tv_userName=(TextView)v.findViewById(R.id.tv_userName);
			tv_topic_time=(TextView)v.findViewById(R.id.tv_topic_time);
			tv_topic_zanCount=(TextView)v.findViewById(R.id.tv_topic_zanCount);
			tv_topic_commentCount=(TextView)v.findViewById(R.id.tv_topic_commentCount);
			lv_topicComment=(ListView)v.findViewById(R.id.lv_topicComment);
			adapter = new DynamicCommentListAdapter(TopicActivity.this, list);
			lv_topicComment.setAdapter(adapter);
			lv_topicComment.setFocusable(false);
			lv_topicComment.setFocusableInTouchMode(false);
		}
		
		mScrollView.setView(v);
		mProgressDialog = MyProgressDialog.createProgressDialog(TopicActivity.this, 10000L, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog dialog) {
						ToastUtil.toast(TopicActivity.this, "请求超时,请重试！");
					}
				});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		//保存的用户数据
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
		}

		userId =sharedPreferences.getInt("user_id", -1);
		
		//取出话题id
		if (getIntent().getIntExtra("flag", -1)==Sign.ADVERTISEMENT) {
			topicId=getIntent().getIntExtra("objectId",-1);
		}else{
			topicId=getIntent().getIntExtra("topicId",-1);
		}
		
		// setViews must run first, because both request callbacks and addListener use the views
		// and the adapter it creates.
		setViews();
		circle_TopicDetail();
		getCircleTopicReplyList(page);
		addListener();
	}

	
	private void circle_TopicDetail(){
		RequestParams params = new RequestParams();
		params.put("topicId", topicId);
		// Only jsonStatus 200 updates the header. Any JSONException, such as one from a missing
		// key, stops the remaining setText calls and is only printed.
		HttpUtil.post("circle_topicDetail", params, new MyJsonHttpResponseHandler(TopicActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus=response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200: //操作成功
						String jsonResult=response.getString("jsonResult");
						JSONObject obj=new JSONObject(jsonResult);
						
						 String icon=obj.getString("icon");
						 int clickCount=obj.getInt("clickCount");
						 String userIcon=obj.getString("userIcon");
						 obj.getString("circleRunId");
						 int commentCount=obj.getInt("commentCount");
						 String circleName=obj.getString("circleName");
				         String content=obj.getString("content");
				         String createTime=obj.getString("createTime");
				         obj.getString("gender");
				         String title=obj.getString("title");
				         obj.getInt("userId");
				         String userName=obj.getString("userName");
			
				         // Image URLs are built from the server base, then /hirun/upload/images/,
				         // then the file name returned by the server.
				         ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+userIcon, iv_topic_userIcon, 
				        	ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
				         ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+icon, iv_topicImg,
					        	ImageLoaderOptionUtil.getImageDisplayOption("recommend_activity"));
				         
				         tv_topicName.setText(title);
				         tv_userName.setText(userName);
				         tv_topicInfo.setText(content);
				         tv_circle_name.setText(circleName);
				         // substring(5, 16) keeps the 11 characters at indexes 5 through 15 of
				         // createTime, so createTime must have at least 16 characters or substring
				         // throws StringIndexOutOfBoundsException.
				         tv_topic_time.setText(new StringBuilder(createTime).substring(5, 16));
				         tv_topic_commentCount.setText(String.valueOf(commentCount));
				         tv_topic_zanCount.setText(String.valueOf(clickCount));
						break;
					case 300:
						ToastUtil.toast(TopicActivity.this, "获取失败,服务器错误！");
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
	
	
	private void getCircleTopicReplyList(int page) {
		RequestParams params = new RequestParams();
		params.put("topicId", topicId);
		params.put("page", page);
		// Reads jsonResult without checking jsonStatus. A missing key or a value that is not an
		// array throws JSONException, which is printed and leaves list untouched.
		HttpUtil.post("circle_replyList", params, new MyJsonHttpResponseHandler(TopicActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String jsonResult=response.getString("jsonResult");
					JSONArray jsonArray=new JSONArray(jsonResult);
					//满一页才显示加载更多
					if (jsonArray!=null&&jsonArray.length()>=10) {
						mScrollView.setXScrollViewVisibility(View.VISIBLE);
					}else{
						mScrollView.setXScrollViewVisibility(View.GONE);
					}
					list.addAll(JSONPaser.parseTopicCommentList(jsonArray));
					adapter.notifyDataSetChanged();
					// The comment ListView sits inside the scroll view's content, so its height is
					// recomputed from its rows after each change to the data.
					ListViewUtil.setListViewHeightBasedOnChildren(lv_topicComment);//重新计算ListView高度
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	
	private void getItems() {
		page++;
		getCircleTopicReplyList(page);
	}
	
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(Tools.getTime());  
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, clears the comments and reloads page 1. onLoad stops the indicators right
		// after the request is sent, not when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCircleTopicReplyList(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// getItems advances page before requesting it, so after page 2 this asks for page
				// 3 and appends the results.
				getItems();
				onLoad();
			}
		}, 2000);
	}
	
	private void addTopicComment(int parentId){
		final String content=et_topic_access.getText().toString();
		// Blank input only shows a toast; nothing is sent, and the current reply target stays
		// bound to the button.
		if (!content.equals("")&&content!=null) {
			mProgressDialog.setMessage("亲，正在提交...");
			mProgressDialog.show();
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(et_topic_access.getWindowToken(), 0);
			// The input is cleared and the button rebound to onClick before the request is sent,
			// so the next post targets the topic (parentId 0) whatever the outcome of this one.
			et_topic_access.setText("");
			et_topic_access.setHint("说点什么吧");// 发出后，下一条评论回复话题
			btn_topic_addComment.setOnClickListener(TopicActivity.this::onClick);
			
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("topicId", topicId);
			params.put("parentId", parentId);
			params.put("content", content);
			
			// parentId 0 marks a comment on the topic; any other value is the id of the comment
			// being replied to. On 200 the dialog closes and the comments reload, and on 300 it
			// closes with an error toast. Any other status leaves the dialog showing.
			HttpUtil.post("circle_reply", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int jsonStatus=response.getInt("jsonStatus");
						switch (jsonStatus) {
						case 200: //操作成功
							mProgressDialog.dismiss();
							ToastUtil.toast(TopicActivity.this, "评论成功");
							// The handler field is declared below but initialized when the
							// activity instance is built, so it is ready before this callback can
							// run.
							handler.sendEmptyMessage(UPDATE_REPLYLIST);
							break;
						case 300:
							mProgressDialog.dismiss();
							ToastUtil.toast(TopicActivity.this, "评论失败，服务器错误！");
							break;
						default:
							break;
						}
					} catch (JSONException e) {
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
	 * A Handler created on the thread that constructs the activity. UPDATE_REPLYLIST clears the
	 * comments, resets page to 1 and fetches again, as onRefresh does but without the delay or the
	 * indicator updates.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {
			case UPDATE_REPLYLIST:
				list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				getCircleTopicReplyList(page);
				break;
			default:
				break;
			}
        }  
    };
    
}
