package com.prilevex.usedcar.activity;

import android.os.Bundle;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.fragment.FeedbackFragment;
import com.umeng.fb.FeedbackAgent;

/**
 * Settings screen. It holds the feedback form, which sends to the default feedback conversation.
 */
public class SettingActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_setting);

        // Each start puts a fresh form for the default conversation in place, also over one the
        // system restored after recreation.
        String sessionId = new FeedbackAgent(this).getDefaultConversation().getId();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_container, FeedbackFragment.newInstance(sessionId))
                .commit();
    }
}
