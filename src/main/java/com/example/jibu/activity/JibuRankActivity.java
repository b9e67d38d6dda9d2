/*
 * Shows one of three ranking fragments (walking, running, riding) in fragment_container, chosen
 * with a spinner. The intent's "flag" extra chooses the first one shown, and showRank tracks
 * currentIndex so that picking the entry already shown does not replace the fragment again.
 */
package com.example.jibu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.example.jibu.R;
import com.example.jibu.fragment.AutoStepRankFragment;
import com.example.jibu.fragment.RidingRankFragment;
import com.example.jibu.fragment.RunningRankFragment;
import com.example.jibu.util.Sign;

/*
 * 排行榜：步行、跑步、骑行（flag 10/11/12 决定先显示哪个）
 */
public class JibuRankActivity extends FragmentActivity {
	private Spinner spinner_rank;
	/**
	 * -1 matches no spinner index, so the first showRank always commits.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jibu_rank);
		spinner_rank = (Spinner) findViewById(R.id.spinner_rank);
		spinner_rank.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "步行排行", "跑步排行", "骑行排行" }));
		// A flag one above Sign.WALK_RECORD gives index 1, the running list; with no extra, the
		// default gives 0.
		int index = getIntent().getIntExtra("flag", Sign.WALK_RECORD) - Sign.WALK_RECORD;
		spinner_rank.setSelection(index);
		showRank(index);
		spinner_rank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showRank(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	//显示选中的排行榜
	private void showRank(int index) {
		if (index == currentIndex) {
			return;
		}
		// Index 1 is running and 2 is riding; any other value, 0 included, gives walking.
		Fragment fragment = index == 1 ? new RunningRankFragment() : index == 2 ? new RidingRankFragment() : new AutoStepRankFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		currentIndex = index;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_jibuRank) {
			finish();
		}
	}
}
