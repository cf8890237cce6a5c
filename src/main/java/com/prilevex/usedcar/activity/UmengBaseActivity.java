package com.prilevex.usedcar.activity;

import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: reports resume and pause to the analytics agent, and the up arrow
 * that a screen enables in its action bar closes the screen.
 */
public class UmengBaseActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
