/*
 * Lets a user reset a password by entering a mobile number, a six-digit verification code and a
 * new password. doGetCode checks the number and asks the server for a code. If the server accepts,
 * a background Timer counts 120 seconds, and getCode stays disabled until the count ends. doReset
 * runs all field checks in order, then submits the reset and closes the screen with RESULT_OK on
 * success. Timer ticks run off the UI thread and post their view changes through mainHandler;
 * finish and onDestroy cancel any running timer.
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

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.util.Timer;
import java.util.TimerTask;

import org.fenteno.common.util.InputUtil;
import org.fenteno.common.util.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends UmengBaseActivity {
    @InjectView(R.id.account_text) EditText accountText;

    @InjectView(R.id.password_text) EditText passwordText;

    @InjectView(R.id.show_password) TextView showPassword;

    @InjectView(R.id.code_text) EditText codeText;

    @InjectView(R.id.get_code) TextView getCode;

    /**
     * Bound to the main looper so that Timer callbacks, which run on the Timer's own thread, can
     * update views on the UI thread.
     */
    private Handler mainHandler;

    /**
     * True while the password field is masked, which is its starting state; hideShowPassword flips
     * it.
     */
    private boolean hide;

    private Timer timer;

    /**
     * Seconds left in the code countdown, or -1 when none is running. doGetCode only sends a
     * request while it is -1. It is volatile because the Timer thread writes it and the UI thread
     * reads it.
     */
    private volatile int leftTimes;

    public ForgetPasswordActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
        hide = true;
        timer = null;
        leftTimes = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_forget);
        ButterKnife.inject(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one toast: mobile
     * number, then code, then password. The code is not trimmed, so " 123456" has length 7 and
     * gets the character error.
     */
    @OnClick(R.id.forget_btn)
    void doReset() {
        String account = accountText.getText().toString().trim();
        String password = passwordText.getText().toString().trim();
        String code = codeText.getText().toString();
        if (checkMobile(account)) {
            if (code.length() == 0) {
                Toast.makeText(this, getString(R.string.validcode_empty_error),
                        Toast.LENGTH_SHORT).show();
            } else if (code.length() != 6 || !StringUtil.isDigital(code)) {
                Toast.makeText(this, getString(R.string.validcode_char_error),
                        Toast.LENGTH_SHORT).show();
            } else if (password.length() == 0) {
                Toast.makeText(this, getString(R.string.password_empty_error),
                        Toast.LENGTH_SHORT).show();
            } else if (password.length() < 6) {
                Toast.makeText(this, getString(R.string.password_length_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // hide the soft input keyboard
                InputUtil.softInputHideWithEText(this, passwordText);
                HttpClient.resetPassword(account, password, code, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Both values are read in one try block. If "result" is missing, ret stays
                        // false and "data" is never read, so the generic error toast is shown.
                        boolean ret = false;
                        String result = null;
                        try {
                            ret = response.getBoolean("result");
                            result = response.getString("data");
                        } catch (JSONException ex) {
                            // ignore it here
                        }
                        if (ret) {
                            Toast.makeText(ForgetPasswordActivity.this,
                                    getString(R.string.reset_password_success), Toast.LENGTH_SHORT)
                                    .show();
                            // Leaves the success toast visible for 1.5 s before returning
                            // RESULT_OK and closing the screen.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1500);
                        } else if (result != null && result.trim().length() > 0) {
                            Toast.makeText(ForgetPasswordActivity.this, result, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this,
                                    getString(R.string.common_request_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onFail(VolleyError ex) {
                        Toast.makeText(ForgetPasswordActivity.this,
                                getString(R.string.common_request_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Returns false on the first rule that fails and shows only that rule's toast. For example,
     * "1380013800" has 10 characters and fails the length check before digits are tested.
     */
    private boolean checkMobile(String account) {
        boolean ret = true;
        if (account.length() == 0) {
            Toast.makeText(this, getString(R.string.mobile_empty_error), Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (account.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT)
                    .show();
            ret = false;
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    @OnClick(R.id.get_code)
    void doGetCode() {
        // A disabled button or a countdown still running (leftTimes not -1) makes the click do
        // nothing. This blocks a second request while one is in flight or during the 120 s wait.
        if (getCode.isEnabled() && leftTimes == -1) {
            String account = accountText.getText().toString();
            account = (account == null ? "" : account.trim());
            if (checkMobile(account)) {
                // The button is disabled and greyed before the request, so it cannot be clicked
                // again until a callback or the countdown re-enables it.
                getCode.setEnabled(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
                // The field may still hold a Timer from an earlier countdown, which cancelled
                // itself but was not cleared; it is released here before a new one can be made.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                getCode.setText(getString(R.string.code_sending));
                HttpClient.sendValidCode(account, "2", new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Skips all view updates if the screen is already closing when the
                        // response arrives.
                        if (isFinishing()) {
                            return;
                        }
                        boolean ret = false;
                        try {
                            ret = response.getBoolean("result");
                        } catch (JSONException ex) {
                            // ignore it here
                        }
                        if (ret) {
                            // The task runs first after 1 s, then every 1 s. Tick k sets leftTimes
                            // to 120 - k, so the label shows 119 down to 0. Tick 121 takes it to
                            // -1, cancels the timer and restores the button.
                            final Timer countdown = new Timer();
                            // Kept in the field so that finish, onDestroy or a later request can
                            // cancel it.
                            timer = countdown;
                            leftTimes = 120;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    leftTimes--;
                                    if (leftTimes < 0) {
                                        // Put back at the -1 sentinel so doGetCode will accept the
                                        // next click.
                                        leftTimes = -1;
                                        // Cancels through the local reference, which is the Timer
                                        // that owns this task even if the field has been replaced
                                        // since.
                                        countdown.cancel();
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Guards against the view being nulled after the
                                                // posted update was queued.
                                                if (getCode != null) {
                                                    getCode.setText(getString(R.string.get_code));
                                                    getCode.setEnabled(true);
                                                    getCode.setTextColor(getResources().getColor(R.color.main_blue));
                                                }
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getCode != null) {
                                                    // Builds the label from the get_code string followed
                                                    // by the remaining seconds in brackets.
                                                    getCode.setText(String.format(getString(R.string.get_code)
                                                            + "(%d)", leftTimes));
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 1000, 1000);
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this,
                                    getString(R.string.get_validcode_error), Toast.LENGTH_SHORT)
                                    .show();
                            // A rejected request restores the button straight away, with no
                            // countdown.
                            getCode.setEnabled(true);
                            getCode.setTextColor(getResources().getColor(R.color.main_blue));
                            getCode.setText(getString(R.string.get_code));
                        }
                    }

                    @Override
                    public void onFail(VolleyError ex) {
                        Toast.makeText(ForgetPasswordActivity.this,
                                getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                        getCode.setEnabled(true);
                        getCode.setTextColor(getResources().getColor(R.color.main_blue));
                        getCode.setText(getString(R.string.get_code));
                    }
                });
            }
        }
    }

    /**
     * Switches the password between shown and masked, and sets the toggle's label to the action
     * that is now available.
     */
    @OnClick(R.id.show_password)
    void hideShowPassword() {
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

    /**
     * Stops the countdown so no more ticks post UI updates once the screen is closing.
     */
    @Override
    public void finish() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.finish();
    }

    /**
     * Cancels the timer here as well, covering a destroy that did not go through finish.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }
}
