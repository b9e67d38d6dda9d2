/*
 * Shows the signed-in user's step ranking for today, this week, this month or this year. The
 * user's own place appears at the top and a paged list of ranked users appears below it. The user
 * id comes from the "user_file_name" preferences, and a radio group picks the period, which is
 * sent as queryType 0 to 3 to two server calls: one for the user's own place and one for a page of
 * the ranking. The XScrollView drives pull-to-refresh and load-more, which either reload page 1 or
 * fetch the next page into the list behind the adapter. The mIndex and mRefreshIndex pair tags
 * each ranking request, so a reply that arrives after a period switch or a refresh is dropped
 * instead of being mixed into the new list.
 */
package com.example.jibu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.adapter.RankListViewAdapter;
import com.example.jibu.entity.WalkRank;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动运动排行榜
 */
public class AutoStepRankFragment extends Fragment implements XScrollView.IXScrollViewListener
{
	private View view;
	private ListView lv_walkRank;
	private XScrollView mScrollView;
	private RankListViewAdapter adapter;
    private TextView tv_walkRank, tv_rankDate, tv_di, tv_ming, tv_noRank;
    private ImageCircleView iv_userImg;
	private RadioGroup rg_walkRank;
	private RadioButton rbt_dayWalk, rbt_weekWalk, rbt_monthWalk, rbt_yearWalk;
	
	private SharedPreferences sharedPreferences;
	/**
	 * Read from preferences; -1 means no stored user, and in that case no request is made when the
	 * view is created.
	 */
	private int userId;
	private Handler mHandler = new Handler();
	/**
	 * The 1-based page of the ranking last requested; it is reset to 1 on every period switch or
	 * refresh.
	 */
	private int page = 1;
	/**
	 * Sent as runType with both requests and passed to the adapter; nothing in this class changes
	 * it from 1.
	 */
	private int runType = 1;
	/**
	 * Generation of the current ranking list; getWalkRank captures it for each request and ignores
	 * any reply whose captured value no longer matches.
	 */
	private int mIndex = 0;
	/**
	 * A counter that only grows; each period switch or refresh increments it and copies it into
	 * mIndex.
	 */
	private int mRefreshIndex = 0;
	/**
	 * Rows shown by the list view, handed to the adapter; every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<WalkRank> list = new ArrayList<WalkRank>();
	/**
	 * The selected period: 0 today, 1 week, 2 month, 3 year; selectRank turns it back into a
	 * queryType.
	 */
	private int selectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		try 
		{
			view = inflater.inflate(R.layout.fragment_auto_step_rank, container, false);
			if (sharedPreferences == null)
			{
				sharedPreferences = this.getActivity().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("user_id", -1);
			
			// The two requests start before setViews runs, and their reply handlers use the views
			// and adapter, so those must already be set when a reply is handled.
			if (userId != -1)
			{
				getuserPersonalRunOrder(0);
				getWalkRank(0, page);
			}
			
			setViews();
			addListener();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        return view;
    }

	private void setViews()
	{
		mScrollView = (XScrollView) view.findViewById(R.id.sv_walkRank);
		rg_walkRank = (RadioGroup) view.findViewById(R.id.rg_walkRank);
		rbt_dayWalk = (RadioButton) view.findViewById(R.id.rbt_dayWalk);
		rbt_weekWalk = (RadioButton) view.findViewById(R.id.rbt_weekWalk);
		rbt_monthWalk = (RadioButton) view.findViewById(R.id.rbt_monthWalk);
		rbt_yearWalk = (RadioButton) view.findViewById(R.id.rbt_yearWalk);
		tv_rankDate = (TextView) view.findViewById(R.id.tv_rankDate);
		iv_userImg = (ImageCircleView) view.findViewById(R.id.iv_userImg);
		tv_walkRank = (TextView) view.findViewById(R.id.tv_walkRank);
		tv_di = (TextView) view.findViewById(R.id.tv_di);
		tv_ming = (TextView) view.findViewById(R.id.tv_ming);
		tv_noRank = (TextView) view.findViewById(R.id.tv_noRank);
        
        // Pull-down refresh and pull-up load-more are both on, and this fragment receives them in
        // onRefresh and onLoadMore.
        mScrollView.setPullRefreshEnable(true);
        mScrollView.setPullLoadEnable(true);
        mScrollView.setAutoLoadEnable(true);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setRefreshTime(Tools.getTime());
        
        // The ranking ListView lives in a separately inflated layout that is handed to the
        // XScrollView, and focus is turned off on it.
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.scrollview_list_content_1, null);
        if (view2 != null)
        {
        	lv_walkRank = (ListView) view2.findViewById(R.id.content_list);
        	adapter = new RankListViewAdapter(getActivity(), list, runType);
        	lv_walkRank.setAdapter(adapter);
        	lv_walkRank.setFocusable(false);
        	lv_walkRank.setFocusableInTouchMode(false);
        }
        mScrollView.setView(view2);
        
	}
	
	private void addListener()
	{
		rg_walkRank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Bumping the generation first discards any ranking reply still in flight; for
				// example, with mRefreshIndex at 2 both fields become 3, and a reply tagged 2
				// returns early in getWalkRank.
				mIndex = ++mRefreshIndex; // 之前的请求作废
				try 
				{
					// Each case follows the same steps: record the period, relabel the header,
					// empty the list, go back to page 1, then request the user's own place and the
					// first ranking page with queryType equal to selectIndex.
					switch (checkedId) 
					{
						case R.id.rbt_dayWalk://今天
							selectIndex =  0;
							tv_rankDate.setText("我在今天的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(0);
							getWalkRank(0, page);
							
							break;
							
						case R.id.rbt_weekWalk://本周
							selectIndex = 1;
							tv_rankDate.setText("我在本周的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(1);
							getWalkRank(1, page);
							
							break;
							
						case R.id.rbt_monthWalk://本月
							selectIndex = 2;
							tv_rankDate.setText("我在本月的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(2);
							getWalkRank(2, page);
							
							break;
							
						case R.id.rbt_yearWalk://今年
							selectIndex = 3;
							tv_rankDate.setText("我在今年的排名");
							list.clear();
							page = 1;
							getuserPersonalRunOrder(3);
							getWalkRank(3, page);
							
							break;

						default:
							break;
					}
					// Redraws right away, so the old period's rows disappear before the new page
					// arrives.
					adapter.notifyDataSetChanged();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
		});
		
		lv_walkRank.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), UserOverViewActivity.class);
				// position indexes list directly, since this class adds no header rows to the
				// ListView.
				intent.putExtra("userId", list.get(position).getUserId());
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 根据选择的排名类型获取相应的数据
	 * @param page
	 */
	private void selectRank(int page)
	{
		// Maps selectIndex 0 to 3 onto the same queryType; any other value sends no request.
		switch (selectIndex) 
		{
			case 0:
				getWalkRank(0, page);
				break;
				
			case 1:
				getWalkRank(1, page);
				break;
				
			case 2:
				getWalkRank(2, page);
				break;
				
			case 3:
				getWalkRank(3, page);
				break;

			default:
				break;
		}
	}
	
	private void geneItems()
	{
		// Incremented before the request, so the first load-more after a fresh start asks for page
		// 2.
		page++;
		selectRank(page);
	}

    private void onLoad()
    {
        // Both indicators are stopped whichever gesture fired, right after the request is sent
        // rather than when its reply arrives.
        mScrollView.stopRefresh();
        mScrollView.stopLoadMore();
        mScrollView.setRefreshTime(Tools.getTime());
    }
	
	@Override
	public void onRefresh() 
	{
		// After a 2.5 second delay the list restarts from page 1 under a new generation, so late
		// replies for the old list are ignored; the user's own rank is not requested again here.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				mRefreshIndex++;
                mIndex = mRefreshIndex;
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
				selectRank(page);
				onLoad();
			}
		}, 2500);
	}

	@Override
	public void onLoadMore() 
	{
		// Load-more keeps the current generation, so its reply is appended to the rows already
		// shown.
		mHandler.postDelayed(new Runnable()
		{
			@Override
            public void run()
            {
                geneItems();
                onLoad();
            }
        }, 2500);
	}
	
	/**
	 * Fetches the user's own place for queryType 0 to 3 and fills the header above the list.
	 */
	private void getuserPersonalRunOrder(int queryType)
	{
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("runType", runType);
		params.put("queryType", queryType);
		
		HttpUtil.post("user_personalRunOrder", params, new MyJsonHttpResponseHandler(getActivity())
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				super.onSuccess(statusCode, headers, response);
				
				try 
				{
					int jsonStatus = response.getInt("jsonStatus");
					// Only statuses 200 and 300 are handled; any other status changes nothing and
					// shows no message.
					switch (jsonStatus) 
					{
						case 200:
						{//获取成功
							String jsonResult = response.getString("jsonResult");
							JSONObject jsonObject = new JSONObject(jsonResult);
							jsonObject.getString("username");
							String userIcon = jsonObject.getString("userIcon");
							int userOrder = jsonObject.getInt("userOrder");
							
							// The avatar URL is the server base, then the fixed upload path, then
							// the returned file name.
							ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/" + userIcon, iv_userImg, ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
							
							// An order of 0 means the user has no place for this period, so the
							// rank number and its two labels are hidden and the no-rank text is
							// shown instead.
							if (userOrder == 0)
							{
								tv_di.setVisibility(View.GONE);
								tv_ming.setVisibility(View.GONE);
								tv_walkRank.setVisibility(View.GONE);
								tv_noRank.setVisibility(View.VISIBLE);
								
							}
							else 
							{
								tv_di.setVisibility(View.VISIBLE);
								tv_ming.setVisibility(View.VISIBLE);
								tv_walkRank.setVisibility(View.VISIBLE);
								tv_noRank.setVisibility(View.GONE);
								
								tv_walkRank.setText(String.valueOf(userOrder));
							}
							
							break;
						}	
						case 300:
						{//服务器错误
							ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
							break;
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	//获取步行排行
	private void getWalkRank(int queryType,int page)
	{
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("runType", runType);
		params.put("queryType", queryType);
		params.put("page", page);
		// Captures the generation at send time; the reply handler compares it with mIndex when the
		// reply arrives.
		final int index = mIndex;
		
		HttpUtil.post(GlobalConsts.USER_RUNORDER, params, new MyJsonHttpResponseHandler(getActivity())
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				super.onSuccess(statusCode, headers, response);
				if (index != mIndex) //切换或刷新之后才到的旧回复
				{
					return;
				}
				
				try 
				{
					int jsonStatus = response.getInt("jsonStatus");
					// Statuses 300 and 301 show a toast; any other status leaves the list
					// unchanged.
					switch (jsonStatus) 
					{
						case 200:
						{//获取成功
							String jsonResult = response.getString("jsonResult");
							JSONArray jsonArray = new JSONArray(jsonResult);
							List<WalkRank> data = JSONPaser.parseWalkRank(jsonArray);
							
							// A reply with 10 or more rows calls setXScrollViewVisibility with
							// VISIBLE, and fewer rows call it with GONE; for example, 7 rows gives
							// GONE.
							if (jsonArray.length() >= 10 && jsonArray !=null) 
							{
								mScrollView.setXScrollViewVisibility(View.VISIBLE);
							}
							else
							{
								mScrollView.setXScrollViewVisibility(View.GONE);
							}
							
							// Rows are appended rather than replaced, so load-more pages
							// accumulate; the list height is then recomputed from its rows because
							// the list is embedded in the XScrollView.
							list.addAll(data);
							adapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(lv_walkRank);
							
							break;
						}	
						case 300:
						{//服务器错误
							ToastUtil.toast(getActivity(), "获取失败，服务器错误！");
							
							break;
						}
						
						case 301:
						{
							ToastUtil.toast(getActivity(), "错误，无法识别的积步类型！");
							
							break;
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
}
