/*
 * Account screen with three actions, bound by ButterKnife to the logout, modify-password and
 * modify-mobile buttons. Logout sends the push registration id to the server. On success it
 * restarts the app at the splash screen; on failure it shows a short message and leaves the user
 * here to try again. The other two buttons open their own screens.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class UserDetailActivity extends UmengBaseActivity {

    private PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_user_detail);
        ButterKnife.inject(this);

        // Fetched in onCreate because logout reads the registration id from it on each tap.
        pushAgent = PushAgent.getInstance(this);
    }

    @OnClick(R.id.logout_btn)
    void logout(){
        String deviceId = pushAgent.getRegistrationId();
        HttpClient.logout(deviceId, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Intent intent = new Intent(UserDetailActivity.this, SplashActivity.class);
                // Returns to the splash screen, which checks the alias again, in a new task, so the
                // signed-in screens are cleared and Back cannot reach them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            @Override
            public void onFail(VolleyError error) {
                // The message tells the user that logout is busy and asks them to try again
                // shortly; nothing is cleared, so the user stays signed in.
                Toast.makeText(UserDetailActivity.this, "退出系统繁忙，请稍候重试。", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick(R.id.modify_password)
    void modifyPassword(){
        // Started without waiting for a result, so this screen does not refresh when the user
        // comes back.
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.modify_mobile)
    void modifyMobile(){
        Intent intent = new Intent(this, ModifyMobileActivity.class);
        startActivity(intent);
    }
}
