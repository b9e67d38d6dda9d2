/*
 * Shows the signed-in user's exchange records as a paged list inside an XScrollView with
 * pull-to-refresh and load-more. The user id comes from the "user_file_name" preferences, and with
 * no stored user no request is made. Refresh and load-more run through a Handler after a 2 second
 * delay and either reload page 1 or append the next page. onDestroy drops any such task still
 * pending.
 */
package com.example.jibu.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.ExchangeRecordAdapter;
import com.example.jibu.entity.ExchangeRecord;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录的Fragment
 */
public class ExchangeRecordFragment extends Fragment implements XScrollView.IXScrollViewListener
{
	private View view;
	private ListView lv_exchangeRecord;
	private ExchangeRecordAdapter adapter;
	private XScrollView mScrollView;
	private SharedPreferences sharedPreferences;
	
	private List<ExchangeRecord> list = new ArrayList<ExchangeRecord>();
	/**
	 * -1 when no user is stored.
	 */
	private int userId;
	/**
	 * The 1-based page last requested.
	 */
	private int page = 1;
    /**
     * Created in setViews and used to delay refresh and load-more; onDestroy clears its queue.
     */
    private Handler mHandler = null;
    private static int refreshCnt = 0;
    private int start = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		try 
		{
			view = inflater.inflate(R.layout.fragment_exchangerecord, null);
			if (sharedPreferences == null)
			{
				sharedPreferences = this.getActivity().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("user_id", -1);
			
			// setViews runs before the first request, so the scroll view, list and adapter exist
			// when the reply is handled.
			setViews();
			
			if (userId != -1)
			{
				getRecordList(page);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        return view;
    }

	private void setViews()
	{
		mHandler = new Handler();
		mScrollView = (XScrollView) view.findViewById(R.id.sv_exchangeRecord);
        // Enables both gestures and routes them to onRefresh and onLoadMore.
        mScrollView.setPullRefreshEnable(true);
        mScrollView.setPullLoadEnable(true);
        mScrollView.setAutoLoadEnable(true);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setRefreshTime(Tools.getTime());
        
        // The record list lives in its own inflated layout placed into the XScrollView, with focus
        // turned off on it.
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.scrollview_list_content_1, null);
        if (view2 != null)
        {
        	lv_exchangeRecord = (ListView) view2.findViewById(R.id.content_list);
        	adapter = new ExchangeRecordAdapter(getActivity(), list);
        	lv_exchangeRecord.setAdapter(adapter);
        	lv_exchangeRecord.setFocusable(false);
        	lv_exchangeRecord.setFocusableInTouchMode(false);
        }
        mScrollView.setView(view2);
	}
	
	private void getRecordList(int page)
	{
		RequestParams params = new RequestParams();
		
		// The user id is sent as "id" together with the 1-based page.
		params.put("id", userId);
		params.put("page", page);
		
		HttpUtil.post("user_productList", params, new MyJsonHttpResponseHandler(getActivity())
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				super.onSuccess(statusCode, headers, response);

				try 
				{
					int jsonStatus = response.getInt("jsonStatus");
					// Only statuses 200 and 300 are handled; any other status leaves the list
					// unchanged without a message.
					switch (jsonStatus) 
					{
						case 200:
						{//获取成功
							String jsonResult = response.getString("jsonResult");
							JSONArray jsonArray = new JSONArray(jsonResult);
							
							// Ten or more rows set the XScrollView visibility to VISIBLE and fewer
							// set it to GONE; for example, 4 rows on the last page gives GONE.
							if (jsonArray != null && jsonArray.length() >=10)
							{
								mScrollView.setXScrollViewVisibility(View.VISIBLE);
							}
							else
							{
								mScrollView.setXScrollViewVisibility(View.GONE);
							}
							
							List<ExchangeRecord> records = JSONPaser.parseExchangeRecord(jsonArray);
							// Rows are appended rather than replaced, so pages accumulate until a
							// refresh clears the list; the list height is then recomputed from its
							// rows because the list sits inside the scroll view.
							list.addAll(records);
							adapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(lv_exchangeRecord);
							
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
	
	private void geneItems()
	{
		// Advancing the page before the request means the first load-more asks for page 2.
		page++;
		getRecordList(page);
	}

    private void onLoad()
    {
        // Stops both indicators right after the request is sent, not when its reply arrives, and
        // stamps the current time.
        mScrollView.stopRefresh();
        mScrollView.stopLoadMore();
        mScrollView.setRefreshTime(Tools.getTime());
    }

	@Override
	public void onRefresh() 
	{
		// After 2 seconds the list is emptied and redrawn, then page 1 is requested again.
		mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() 
            {
                refreshCnt++;
                start = refreshCnt;
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getRecordList(page);
                onLoad();
            }
        }, 2000);	
	}

	@Override
	public void onLoadMore() 
	{
		// After 2 seconds the next page is requested and appended to the current rows.
		mHandler.postDelayed(new Runnable()
        {
			@Override
            public void run() 
            {
				geneItems();
                onLoad();
            }
        }, 2000);
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Passing null removes every pending callback and message, so a delayed refresh or
		// load-more cannot run after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
