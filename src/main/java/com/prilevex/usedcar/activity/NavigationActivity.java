/*
 * Serves as a hub screen with its action bar hidden. On creation it asks the update agent to check
 * for an app update. Its three buttons each hand off to an ActivityUtil helper that opens the
 * target screen.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilevex.usedcar.R;
import com.umeng.update.UmengUpdateAgent;

public class NavigationActivity extends UmengBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_navigation);
		ButterKnife.inject(this);
		
		// Runs once per onCreate, so it also runs again when the activity is recreated.
		UmengUpdateAgent.update(this);
	}
	
	@OnClick(R.id.persion_btn)
	void gotoMyDataActivity()
	{
		ActivityUtil.gotoMyDataActivity(this);
	}
	
	@OnClick(R.id.setting_btn)
	void gotoSettingActivity()
	{
		ActivityUtil.gotoSettingActivity(this);
	}
	
	@OnClick(R.id.search_btn)
	void gotoSearchActivity() 
	{
		ActivityUtil.gotoSearchActivity(this);
	}
}
