/*
 * Runs a sign-up screen that checks a mobile number, a six-digit code and a password locally, then
 * sends them with the push registration id through HttpClient.register. A separate button asks the
 * server to text a code and then runs a countdown on a java.util.Timer thread, posting each label
 * change to the main looper through mainHandler. leftTimes is the state shared by those two
 * threads, and it reads -1 whenever no countdown is running. On a successful sign-up the screen
 * may sign into IM, then opens the main screen, sets the push alias and finishes with RESULT_OK.
 * finish and onDestroy both cancel any running timer.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.Timer;
import java.util.TimerTask;

import org.fenteno.common.util.InputUtil;
import org.fenteno.common.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends UmengBaseActivity {
    @InjectView(R.id.account_text)
    EditText accountText;
    @InjectView(R.id.code_text)
    EditText codeText;
    @InjectView(R.id.get_code)
    TextView getCode;
    @InjectView(R.id.password_text)
    EditText passwordText;
    @InjectView(R.id.show_password)
    TextView showPassword;
    /**
     * Timer tasks run off the UI thread, so every view change they make is posted through this
     * handler, which is bound to the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the password field masks its content; it starts masked, so the first tap on
     * show_password reveals the password.
     */
    private boolean hide = true;
    /**
     * Holds the current countdown timer, or null when there is none; it is replaced on each
     * successful code request and cleared by finish and onDestroy.
     */
    private Timer timer = null;
    /**
     * Seconds left in the resend countdown, or -1 when none is running; it is volatile because the
     * timer thread decrements it while the main thread reads it.
     */
    private volatile int leftTimes = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_register);
        // Binds the @InjectView fields and @OnClick handlers, so it has to follow setContentView.
        ButterKnife.inject(this);
    }

    @OnClick(R.id.register_btn)
    void doRegister() {
        // Account and password are trimmed but the code is not, so a code typed as "123456 " (7
        // chars) fails the length check below.
        String account = accountText.getText().toString().trim();
        String password = passwordText.getText().toString().trim();
        String code = codeText.getText().toString();
        // checkMobile shows its own toast on failure, so an invalid number needs no further
        // handling here.
        boolean valid = checkMobile(account);
        // Checks run in a fixed order and only the first failing one shows a toast, so a valid
        // number with code "123456" and password "abc" stops at the password length error.
        if (valid) {
            if (code.length() == 0)
                Toast.makeText(this, getString(R.string.validcode_empty_error), Toast.LENGTH_SHORT).show();
            else if (code.length() != 6 || (!StringUtil.isDigital(code))) {
                Toast.makeText(this, getString(R.string.validcode_char_error), Toast.LENGTH_SHORT).show();
            } else if (password.length() == 0) {
                Toast.makeText(this, getString(R.string.password_empty_error), Toast.LENGTH_SHORT).show();
            } else if (password.length() < 6) {
                Toast.makeText(this, getString(R.string.password_length_error), Toast.LENGTH_SHORT).show();
            } else {
                InputUtil.softInputHideWithEText(this, passwordText);
                HttpClient.register(account, password, PushAgent.getInstance(this).getRegistrationId(), code, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // These defaults describe a failed response, so a JSONException before
                        // "result" is read leaves result false and leads to the error toast.
                        boolean result = false;
                        String uid = null;
                        String message = null;
                        ALoginParam loginParam = null;
                        try {
                            // A JSONException anywhere below ends parsing, and the code after the
                            // try works with whatever was read up to that point, except a half
                            // filled sign-in, which the catch drops.
                            result = response.getBoolean("result");
                            if (result) {
                                uid = response.getJSONObject("data").getString("uid");
                                // With org.json a missing imSignModel throws here instead of
                                // returning null, and the catch then turns the outcome into a
                                // sign-up without IM login.
                                JSONObject signModel = response.getJSONObject("imSignModel");
                                if (signModel != null) {
                                    loginParam = new ALoginParam();
                                    loginParam.domain = signModel.getString("domain");
                                    loginParam.nonce = signModel.getString("nonce");
                                    loginParam.timestamp = signModel.getLong("timestamp");
                                    loginParam.signature = signModel.getString("signature");
                                    loginParam.openId = signModel.getLong("openId");
                                }
                            } else {
                                // On failure the server's "data" field holds the message text to
                                // show.
                                message = response.getString("data");
                            }
                        } catch (JSONException e) {
                            loginParam = null;
                        }
                        // On success the steps run in this order: IM login if sign data parsed,
                        // open the main screen, set the push alias, then report RESULT_OK to the
                        // caller and close.
                        if (result) {
                            if (loginParam != null) {
                                ActivityUtil.wukongImLogin(loginParam);
                            }
                            ActivityUtil.gotoMainActivity(RegisterActivity.this);
                            ActivityUtil.addUserAlias(RegisterActivity.this, uid, ActivityUtil.APP_USER_ALIAS);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A blank or missing server message falls back to the generic
                            // request-error text.
                            if (message != null && message.trim().length() > 0)
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(RegisterActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(VolleyError error) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();

                    }

                });

            }
        }
    }

    @OnClick(R.id.get_code)
    void doGetCode() {
        boolean isEnabled = getCode.isEnabled();
        // The button is disabled while a request is in flight and during the countdown, and
        // leftTimes is -1 only when idle, so both must hold before a new code is requested.
        if (isEnabled && leftTimes == -1) {
            String mobile = accountText.getText().toString().trim();
            if (mobile == null) {
                mobile = "";
            }
            else {
                mobile = mobile.trim();
            }
            if (checkMobile(mobile)) {
                // Disabling before the request blocks repeated taps; each failure path below
                // re-enables the button.
                getCode.setEnabled(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
                // Drops any leftover timer before a new one can be created.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                getCode.setText(getString(R.string.code_sending));
                HttpClient.sendValidCode(mobile, "1", new HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // finish has already cleared the timer, so no new countdown is started for
                        // a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        boolean result = false;
                        try {
                            // A malformed body counts as failure and takes the error branch below.
                            result = response.getBoolean("result");
                        } catch (JSONException e) {
                        }
                        if (result) {
                            // 成功发送
                            final Timer countdown = new Timer();
                            timer = countdown;
                            // Ticks start after one second and repeat every second: 120 becomes
                            // 119 on the first tick and 0 on the 120th, and the 121st drops it
                            // below zero, so the button returns after about 121 seconds.
                            leftTimes = 120;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    leftTimes--;
                                    // Going below zero ends the countdown: leftTimes goes back to
                                    // the idle value -1 that doGetCode checks, and the timer stops
                                    // itself.
                                    if (leftTimes < 0) {
                                        leftTimes = -1;
                                        countdown.cancel();
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getCode != null) {
                                                    getCode.setText(getString(R.string.get_code));
                                                    getCode.setEnabled(true);
                                                    getCode.setTextColor(getResources().getColor(R.color.main_blue));
                                                }
                                            }
                                        });

                                    }
                                    else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getCode != null) {
                                                    // leftTimes is read when the runnable runs, not when
                                                    // it was posted, so the label shows the latest
                                                    // value, e.g. the get_code text followed by "(95)".
                                                    getCode.setText(String.format(getString(R.string.get_code) + "(%d)", leftTimes));
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 1000l, 1000l);

                        } else {
                            // A refusal restores the idle look, and leftTimes is still -1, so the
                            // user can retry at once.
                            Toast.makeText(RegisterActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                            getCode.setEnabled(true);
                            getCode.setTextColor(getResources().getColor(R.color.main_blue));
                            getCode.setText(getString(R.string.get_code));
                        }
                    }

                    @Override
                    public void onFail(VolleyError error) {
                        // A network failure restores the same idle state as a refusal.
                        Toast.makeText(RegisterActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                        getCode.setEnabled(true);
                        getCode.setTextColor(getResources().getColor(R.color.main_blue));
                        getCode.setText(getString(R.string.get_code));

                    }

                });
            }
        }
    }

    /**
     * Expects a non-null string that is already trimmed; being empty, not exactly 11 characters,
     * or not all digits each shows its own toast and returns false. For example, "1380013800" (10
     * chars) gets the length message.
     */
    private boolean checkMobile(String account) {
        boolean result = true;
        if (account.length() == 0) {
            Toast.makeText(this, getString(R.string.mobile_empty_error), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (account.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @OnClick(R.id.show_password)
    void hideShowPassword() {
        // Flips the mask and sets the label to the action the next tap will perform.
        if (hide) {
            hide = false;
            InputUtil.showEditTextContent(passwordText);
            showPassword.setText(getString(R.string.hide_password));
        } else {
            hide = true;
            InputUtil.hideEditTextContent(passwordText);
            showPassword.setText(getString(R.string.show_password));
        }
    }

    @Override
    public void finish() {
        // Cancelling here covers the success path, which calls finish directly; setting timer to
        // null turns the later onDestroy check into a no-op.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also stops the countdown when the activity is destroyed without going through finish.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }
}
