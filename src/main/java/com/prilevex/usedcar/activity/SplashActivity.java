/*
 * Startup screen that prepares static data and Umeng analytics and push, then decides between the
 * main and login screens. A background thread waits for a push registration id and sends it to the
 * server to look up the user alias. A true result signs in to IM when a complete sign-in block
 * came back, then opens the intro or main screen and registers the alias. A false result, a failed
 * request or no registration id opens login. Both navigation helpers finish this activity, so Back
 * does not return to the splash.
 */
package com.prilevex.usedcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.wukong.auth.ALoginParam;
import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.app.UsedCarApplication;
import com.prilevex.usedcar.bean.AppConstances;
import com.prilevex.usedcar.bean.Areas;
import com.prilevex.usedcar.bean.BookAreas;
import com.prilevex.usedcar.bean.Insurances;
import com.prilevex.usedcar.bean.Manufacturers;
import com.prilevex.usedcar.bean.PayChannel;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // These five init calls run on every launch, before any network call below.
        Manufacturers.init();
        Areas.init();
        PayChannel.init();
        Insurances.init();
        BookAreas.init();
        final PushAgent pushAgent = PushAgent.getInstance(this);

        // 5 * 60 * 1000 = 300000 ms, so a return within five minutes counts as the same session.
        MobclickAgent.setSessionContinueMillis(5 * 60 * 1000);
        MobclickAgent.updateOnlineConfig(this);
        //开启推送
        pushAgent.enable();
        pushAgent.onAppStart();


        // Runs off the main thread because the wait below sleeps for up to several seconds.
        new Thread() {
            public void run() {
                String deviceId = pushAgent.getRegistrationId();
                int times = 0;
                // A blank or whitespace-only id counts as missing; with at most three retries 1500
                // ms apart, the id is read up to four times over about 4.5 s.
                while ((deviceId == null || deviceId.trim().length() == 0) && times < 3){
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {}
                    deviceId = pushAgent.getRegistrationId();
                    times += 1;
                }

                if(deviceId != null && deviceId.trim().length() != 0){
                    HttpClient.getCarUserAlias(deviceId, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // The defaults mean that a parse failure before result is read leaves
                            // it false and sends the user to login.
                            boolean result = false;
                            String uid = null;
                            ALoginParam loginParam = null;
                            try {
                                // If any field is missing, parsing stops where it fails, and
                                // whatever was set before that point is kept, except a half
                                // filled sign-in, which the catch drops.
                                result = json.getBoolean("result");
                                uid = json.getJSONObject("data").getString("uid");
                                JSONObject signJson = json.getJSONObject("imSignModel");
                                if(signJson != null){
                                    loginParam = new ALoginParam();
                                    loginParam.domain = signJson.getString("domain");
                                    loginParam.nonce = signJson.getString("nonce");
                                    loginParam.timestamp = signJson.getLong("timestamp");
                                    loginParam.signature = signJson.getString("signature");
                                    loginParam.openId = signJson.getLong("openId");
                                }
                            } catch (JSONException e){
                                loginParam = null;
                            }
                            if(result){
                                if(loginParam != null){
                                    // IM sign-in runs only when all five sign-in fields were
                                    // parsed, but the main screen opens either way.
                                    ActivityUtil.wukongImLogin(loginParam);
                                }

                                gotoMainActivity();
                                ActivityUtil.addUserAlias(SplashActivity.this, uid, ActivityUtil.APP_USER_ALIAS);
                            } else {
                                gotoLoginActivity();
                            }
                        }
                        @Override
                        public void onFail(VolleyError error) {
                            gotoLoginActivity();
                        }
                    });
                } else {
                    gotoLoginActivity();
                }
            }
        }.start();
    }

    /**
     * Finishing removes the splash from the back stack, so Back from login leaves the app.
     */
    private void gotoLoginActivity(){
        ActivityUtil.gotoLoginActivity(this);
        finish();
    }

    private void gotoMainActivity(){
        // FIRST_RUN defaults to true when the key is absent, so a fresh install sees IntroActivity
        // with login=true before reaching the main screen.
        if(UsedCarApplication.getPreferences().getBoolean(AppConstances.FIRST_RUN, true)) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("login", true);
            startActivity(intent);
        } else {
            ActivityUtil.gotoMainActivity(this);
        }
        finish();
    }
}
