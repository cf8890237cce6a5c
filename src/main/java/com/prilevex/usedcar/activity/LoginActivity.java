/*
 * Logs a user in by phone number and password. doLogin checks the input locally, then sends it to
 * the server together with the push registration id. On a true result it may also sign in to the
 * instant-messaging service, tags the push registration with the user id, opens the main screen
 * and closes itself. The register and forget buttons open other screens, and a successful register
 * result closes this one too.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.wukong.auth.ALoginParam;
import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import org.fenteno.common.util.InputUtil;
import org.fenteno.common.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UmengBaseActivity {
    @InjectView(R.id.account_text)
    EditText accountText;
    @InjectView(R.id.password_text)
    EditText passwordText;

    private PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        // Kept so that doLogin can read the push registration id that goes with the login request.
        pushAgent = PushAgent.getInstance(this);

        UmengUpdateAgent.update(this);
    }

    @OnClick(R.id.login_btn)
    void doLogin() {
        String account = accountText.getText().toString().trim();
        String password = passwordText.getText().toString().trim();
        // The checks run in order and stop at the first failure: the trimmed account must be
        // exactly 11 characters, then all digits, then the password must be non-empty. For
        // example, "12345678901a" fails the length check, while "1234567890a" passes it but fails
        // the digit check.
        if (account.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (password.length() == 0) {
            Toast.makeText(this, getString(R.string.password_empty_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden only once the input has passed every check.
        InputUtil.softInputHideWithEText(this, passwordText);


        // 设备ID
        String deviceId = pushAgent.getRegistrationId();

        HttpClient.login(account, password, deviceId, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean result = false;
                String uid = null;
                ALoginParam loginParam = null;
                // Fields are read in order, so a missing field leaves the later ones unset. If
                // result was read as true but data.uid is absent, uid stays null and the success
                // path below still runs.
                try {
                    result = response.getBoolean("result");
                    uid = response.getJSONObject("data").getString("uid");
                    JSONObject signModel = response.getJSONObject("imSignModel");
                    if (signModel != null) {
                        loginParam = new ALoginParam();
                        loginParam.domain = signModel.getString("domain");
                        loginParam.nonce = signModel.getString("nonce");
                        loginParam.timestamp = signModel.getLong("timestamp");
                        loginParam.signature = signModel.getString("signature");
                        loginParam.openId = signModel.getLong("openId");
                    }
                } catch (JSONException e) {
                    // A sign model missing a field is dropped, not used half filled.
                    loginParam = null;
                }
                // The instant-messaging login runs only when a complete sign model was parsed;
                // navigation and the alias call happen either way.
                if (result) {
                    if (loginParam != null) {
                        ActivityUtil.wukongImLogin(loginParam);
                    }

                    ActivityUtil.gotoMainActivity(LoginActivity.this);
                    ActivityUtil.addUserAlias(LoginActivity.this, uid, ActivityUtil.APP_USER_ALIAS);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                }
            }

            // A network or HTTP failure only shows a toast; the form keeps what was typed so the
            // user can try again.
            @Override
            public void onFail(VolleyError error) {
                Toast.makeText(LoginActivity.this, getString(R.string.common_request_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    @OnClick(R.id.register_btn)
    void doRegister() {
        ActivityUtil.gotoRegisterActivity(this);
    }


    @OnClick(R.id.forget_btn)
    void doForget() {
        ActivityUtil.gotoForgetActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child screen started with REGISTER_REQUEST that returns RESULT_OK closes the login
        // screen as well.
        if (requestCode == ActivityUtil.REGISTER_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }

}
