/*
 * Lists entries from MeContent.getServerData() through MyServerAdapter and opens a different
 * screen depending on which row is tapped. onCreate inflates the layout, fills the list, then
 * attaches the row listener, so setViews must run before setListener.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.MyServerAdapter;
import com.example.jibu.dao.MeContent;
import com.example.jibu.entity.Me;

import java.util.List;

public class MyServerActivity extends Activity {
	private ListView lv_myserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_server);
		setViews();
		// Runs after setViews because it uses lv_myserver, which is null until setViews assigns
		// it.
		setListener();
	}

	private void setListener() {
		lv_myserver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are matched by position, so rows 0, 1 and 2 open the ranking, exchange
				// store and rules screens; any other row does nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(MyServerActivity.this,
							ScoreRankActivity.class));
					break;
				case 1:
					startActivity(new Intent(MyServerActivity.this,
							ExchangeStoreActivity.class));
					break;
				case 2:
					startActivity(new Intent(MyServerActivity.this,
							ScoreRuleActivity.class));
					break;
				default:
					break;
				}
			}
		});

	}

	private void setViews() {
		lv_myserver = (ListView) findViewById(R.id.lv_myserver);
		List<Me> list = MeContent.getServerData();
		MyServerAdapter adapter = new MyServerAdapter(this, list);
		lv_myserver.setAdapter(adapter);
	}

	/**
	 * A public method taking a View, the form Android uses for layout-declared click handlers;
	 * only the back icon's id is handled, and it closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_myserver:
			finish();
			break;

		default:
			break;
		}
	}
}
