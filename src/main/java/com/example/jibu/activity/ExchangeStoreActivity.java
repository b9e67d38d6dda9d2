/*
 * Hosts a store screen that swaps a product list and an exchange record list inside the
 * rl_exchange container, selected by two radio buttons. onCreate binds the buttons and then shows
 * the product list. onClick finishes the activity for the back view, or replaces the container's
 * fragment according to the clicked view id, using the fm that setFragment stored.
 */
package com.example.jibu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.example.jibu.R;
import com.example.jibu.fragment.ExchangeRecordFragment;
import com.example.jibu.fragment.ProductListFragment;

public class ExchangeStoreActivity extends FragmentActivity {

	private RadioButton radio1_exchange;
	private FragmentManager fm;
	private RadioButton radio2_exchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_store);
		setViews();
		setFragment();
	}

	/**
	 * Shows the product list first. Using replace rather than add keeps one fragment in
	 * rl_exchange, and this method also assigns fm, which onClick needs.
	 */
	private void setFragment() {
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.rl_exchange, new ProductListFragment());
		transaction.commit();
	}

	private void setViews() {
		radio1_exchange = (RadioButton) findViewById(R.id.radio1_exchange);
		radio2_exchange = (RadioButton) findViewById(R.id.radio2_exchange);
	}
	
	/**
	 * Each tab tap builds a new fragment instance, so switching tabs drops the previous fragment's
	 * state.
	 */
	public void onClick(View v) {
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.iv_back_totalpointexchange:
			finish();
			break;
        case R.id.radio1_exchange:
        	transaction.replace(R.id.rl_exchange, new ProductListFragment());
    		transaction.commit();
        	break;
        case R.id.radio2_exchange:
        	transaction.replace(R.id.rl_exchange, new ExchangeRecordFragment());
    		transaction.commit();
        	break;


		default:
			break;
		}


	}
}
