/*
 * Account settings screen that shows its layout and routes taps from onClick: the back icon closes
 * it, the other two entries open the personal-data or account-binding screen, and any other view
 * id is ignored.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.jibu.R;

/**
 * 账户信息设置
 */
public class AccountInfoSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info_set);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_accountinfoset_back:
			finish();
			break;
		case R.id.set_personalData: {
			startActivity(new Intent(this, PersonalDataActivity.class));
			break;
		}
		case R.id.set_binding: {
			startActivity(new Intent(this, AccountBindActivity.class));
			break;
		}
		}
	}

}
