/*
 * Shows the goals that belong to one parent goal type and lets the user open one of them. onCreate
 * binds the views, reads the parent id and name from the launching Intent, posts the id to the
 * "goal_list" endpoint and sets up the list click. A reply whose jsonStatus is 200 passes its
 * jsonResult string to the Handler, which parses it into the list field and sets the adapter. Item
 * clicks read that same field by position to start NotAddedActivity.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.adapter.SportListViewAdapter;
import com.example.jibu.entity.HabitCategoryGoalList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动分类显示所有的(锻炼)目标
 */
public class HabitCategoryActivity extends Activity {
	private ListView lv_sport;
	/**
	 * The Handler replaces this field with the parsed result and builds the adapter from it, so
	 * the click listener indexes the same list the ListView shows.
	 */
	private ArrayList<HabitCategoryGoalList> list = new ArrayList<HabitCategoryGoalList>();
	private TextView tv_Title;
	private String parentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit_category);

		// setViews must run first, because addListener and the title line use the views it looks
		// up.
		setViews();
		getData();
		addListener();
		
		// Runs after getData because parentName is only assigned there.
		tv_Title.setText(parentName);//此页面的标题

	}

	//获取所有(锻炼)目标的数据
	private void getData() {
		Intent intent=getIntent();
		// When the extra is absent, -1 is sent as goalTypeId.
		int goalTypeId=intent.getIntExtra("goalId", -1);//goalTypeId  父类目标的id
		parentName=intent.getStringExtra("parentName");//父类目标名
		 
		
		RequestParams params=new RequestParams();
		params.put("goalTypeId", goalTypeId);
		
		HttpUtil.post("goal_list", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("TAG", "statusCode:  "+statusCode);
				try {
					int jsonStatus=response.getInt("jsonStatus");
					// Only status 200 leads to the list being shown; 300 shows a toast and any
					// other status is ignored.
					switch (jsonStatus) {
					case 200 :
						String jsonResult=response.getString("jsonResult");
						// 交给主线程的handler解析并显示
						Message msg=handler.obtainMessage();
						Bundle bundle=new Bundle();
						bundle.putString("jsonResult", jsonResult);
						msg.setData(bundle);
						handler.sendMessage(msg);
						break;
					case 300:
						Toast.makeText(HabitCategoryActivity.this, "获取失败，服务器错误！", Toast.LENGTH_SHORT).show();
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			});
			
			
	}
	
	/**
	 * Created while the Activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the ListView.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String jsonResult=bundle.getString("jsonResult");
			try {
				JSONArray jsonResultArray=new JSONArray(jsonResult);
				list=JSONPaser.parseSportMode(jsonResultArray);
				
				SportListViewAdapter adapter=new SportListViewAdapter(HabitCategoryActivity.this, list);
				lv_sport.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	};

	private void setViews() {
		lv_sport = (ListView) findViewById(R.id.lv_sport);
		tv_Title=(TextView) findViewById(R.id.tv_Title);
	}

	private void addListener() {
		lv_sport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			//item监听事件
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(HabitCategoryActivity.this, NotAddedActivity.class);
				intent.putExtra("goalId",list.get(position).getGoalId());
				intent.putExtra("healthGoalTypeId", list.get(position).getHealthGoalTypeId());
				startActivity(intent);
				// Because this screen is closed, going back from NotAddedActivity does not return
				// to the list.
				finish();
			}
		});
	}

	/**
	 * Closes the screen when the view with id iv_back_sport is clicked; other view ids do nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_sport:
			finish();
			break;

		default:
			break;
		}
	}

}
