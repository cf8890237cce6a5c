/*
 * Changes the account's mobile number after checking the password, the new number and a six-digit
 * code. doGetCode validates the number, disables the get-code button and asks
 * HttpClient.sendValidCode for a code. On success a Timer counts down on a background thread and
 * posts each label change to the main thread through mainHandler, re-enabling the button when the
 * count ends. modifyPassword checks the three inputs in order and sends them with
 * HttpClient.modifyMobile, showing the server's message if it refuses. finish and onDestroy cancel
 * any running countdown.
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

/**
 * 修改手机号
 * 
 */
public class ModifyMobileActivity extends UmengBaseActivity {
    
    @InjectView(R.id.password_text)
    EditText passwordText;
    
    @InjectView(R.id.new_mobile_text)
    EditText newMobileText;
    
    @InjectView(R.id.code_text)
    EditText codeText;
    
    @InjectView(R.id.get_code)
    TextView getCode;
    
    @InjectView(R.id.show_password)
    TextView showPassword;
    
    /**
     * Handler on the main looper, which the countdown task uses to update getCode from its timer
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private Timer timer = null;
    
    /**
     * Seconds left on the countdown, or -1 when none is running; it is volatile because the timer
     * thread writes it while the main thread reads it.
     */
    private volatile int leftTimes = -1;
    
    /**
     * True while the password is masked; each tap on show_password flips it.
     */
    private boolean hide = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.activity_modify_mobile);
        
        ButterKnife.inject(this);
    }
    
    @OnClick(R.id.modify_btn)
    void modifyPassword() {
        String password = passwordText.getText().toString().trim();
        String newMobile = newMobileText.getText().toString().trim();
        String code = codeText.getText().toString().trim();
        
        // Checks run in order and stop at the first failure, each with its own toast: password,
        // new mobile, empty code, then a code of exactly six digits.
        if (password.length() == 0) {
            Toast.makeText(this, getString(R.string.password_empty_error), Toast.LENGTH_SHORT).show();
            return;
        }
        
        boolean valid = checkMobile(newMobile);
        if (!valid) {
            return;
        }
        
        if (code.length() == 0) {
            Toast.makeText(this, getString(R.string.validcode_empty_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (code.length() != 6 || !StringUtil.isDigital(code)) {
            Toast.makeText(this, getString(R.string.validcode_char_error), Toast.LENGTH_SHORT).show();
            return;
        }
        
        HttpCallback callback = new HttpCallback() {
            
            @Override
            public void onSuccess(JSONObject response) {
                boolean result = false;
                String message = null;
                try {
                    // A missing or non-boolean result is read as failure; on failure the data
                    // string is shown if it is non-blank, and the generic error otherwise.
                    result = response.getBoolean("result");
                    if (!result) {
                        message = response.getString("data");
                    }
                } catch (Exception e) {
                }
                
                if (result) {
                    Toast.makeText(ModifyMobileActivity.this, getString(R.string.change_mobile_success), Toast.LENGTH_SHORT).show();
                } else {
                    if (message != null && message.trim().length() > 0) {
                        Toast.makeText(ModifyMobileActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ModifyMobileActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onFail(VolleyError error) {
                Toast.makeText(ModifyMobileActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
            }
        };
        
        HttpClient.modifyMobile(password, newMobile, code, callback);
    }
    
    @OnClick(R.id.get_code)
    void doGetCode() {
        boolean isEnabled = getCode.isEnabled();

        // A disabled button and a running countdown both block a second request, because the
        // button stays disabled from the request until the countdown ends.
        if (!isEnabled) {
            return;
        }
        
        if (leftTimes != -1) {
            return;
        }

        String mobile = newMobileText.getText().toString().trim();
        if (mobile == null) {
            mobile = "";
        } else {
            mobile = mobile.trim();
        }
        boolean valid = checkMobile(mobile);
        if (!valid) {
            return;
        }

        // Disabling the button before the request keeps repeated taps from sending more codes
        // while it is in flight.
        getCode.setEnabled(false);
        getCode.setTextColor(getResources().getColor(R.color.gray));

        // A leftover timer is stopped so that two countdowns never tick the same field.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        getCode.setText(getString(R.string.code_sending));
        
        HttpCallback callback = new HttpCallback() {
            
            @Override
            public void onSuccess(JSONObject response) {
                // A response that arrives after the screen has begun finishing starts no timer.
                if (isFinishing()) {
                    return;
                }
                boolean result = false;
                try {
                    result = response.getBoolean("result");
                } catch (JSONException e) {
                }
                
                if (result) {
                    // The timer is kept in a local as well as the field, so the task can cancel
                    // its own timer even after finish has cleared the field.
                    final Timer countdown = new Timer();
                    timer = countdown;
                    // Starting at 120 with a first tick after one second, the ticks show 119 down
                    // to 0. The 121st tick takes leftTimes to -1, stops the timer and restores the
                    // button, about 121 seconds in all.
                    leftTimes = 120;
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            leftTimes--;

                            if (leftTimes < 0) {
                                leftTimes = -1;
                                countdown.cancel();
                                // Views may only be changed on the main thread, so each update is
                                // posted through mainHandler; the posted label reads leftTimes
                                // when it runs.
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The null check skips the update if the field has been
                                        // cleared.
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
                                            getCode.setText(String.format(getString(R.string.get_code) + "(%d)",
                                                    leftTimes));
                                        }
                                    }
                                });
                            }
                        }
                    }, 1000, 1000);
                } else {
                    // A refused request restores the button to its enabled, blue, get-code state,
                    // the same as onFail does.
                    Toast.makeText(ModifyMobileActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT)
                            .show();
                    getCode.setEnabled(true);
                    getCode.setTextColor(getResources().getColor(R.color.main_blue));
                    getCode.setText(getString(R.string.get_code));
                }
            }
            
            @Override
            public void onFail(VolleyError error) {
                Toast.makeText(ModifyMobileActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT)
                        .show();
                getCode.setEnabled(true);
                getCode.setTextColor(getResources().getColor(R.color.main_blue));
                getCode.setText(getString(R.string.get_code));
            }
        };
        
        HttpClient.sendValidCode(mobile, "3", callback);
    }
    
    /**
     * Accepts only an 11-character all-digit number and toasts the first rule it breaks; an empty
     * string fails the first check.
     */
    private boolean checkMobile(String account) {
        if (account.length() == 0) {
            Toast.makeText(this, getString(R.string.mobile_empty_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (account.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        return true;
    }
    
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
    
    @Override
    public void finish() {
        // Cancelling here stops the countdown as soon as the activity starts finishing; onDestroy
        // repeats it for destruction that happens without finish.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        
        super.finish();
    }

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
