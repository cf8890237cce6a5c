/*
 * Drives the register and forgot-password screens against the test server. The two form tests
 * check each validation message in a fixed order, then a wrong and a right verification code. A
 * second test checks the code button's refusal, its 120 s countdown and its re-enabling.
 * assertFormChecks is shared by both forms and leaves a valid mobile and the password "abc123" in
 * place. codeSentTo polls the server for the last code it issued to a number. The reset test
 * changes MOBILE's password to "abc123", after which PASSWORD no longer signs in.
 */
package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.prilevex.usedcar.activity.LoginActivity;
import com.prilevex.usedcar.activity.NavigationActivity;
import com.prilevex.usedcar.activity.RegisterActivity;
import com.umeng.message.PushAgent;

import org.fenteno.common.util.InputUtil;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Register and reset the password, each opened from the sign-in screen. */
public class RegisterAndResetTest extends AppHarness {

    /** Register: the checks in their order, a wrong code, then the printed code signs the new number in. */
    @Test
    public void registerFromLogin() throws Exception {
        // A number other than MOBILE, so the server lets it register instead of refusing it as
        // taken.
        String mobile = "13900139001";
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.register_btn);
        // Kept so it can later be handed back to the login screen as register's result.
        Intent started = shadowOf(login).getNextStartedActivity();
        Activity register = open(started);

        // Leaves mobile, code "123456" and password "abc123" in the form; the code is overwritten
        // below.
        assertFormChecks(register, R.id.register_btn, mobile);
        click(register, R.id.get_code);
        waitUntil(codeSentTo(mobile));
        String code = server.getLastCode(mobile);
        // Picks a six-digit code sure to differ from the real one: "111111" if the server sent
        // "000000", else "000000".
        type(register, R.id.code_text, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(register, R.id.register_btn));

        type(register, R.id.code_text, code);
        // Shows the soft keyboard on the password field before submitting, and checks that
        // InputUtil really made it visible.
        InputUtil.softInputShowWithEText(register, register.findViewById(R.id.password_text));
        InputMethodManager imm = (InputMethodManager) register.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        click(register, R.id.register_btn);
        // Register goes straight to main after a good code, finishes itself and reports RESULT_OK.
        assertEquals(NavigationActivity.class.getName(), waitForStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The push alias under "car_user" holds the new uid, and the IM engine's latest sign-in
        // must carry the same value as its openId.
        String uid = PushAgent.getInstance(register).getAlias("car_user");
        assertEquals(Long.parseLong(uid), IMEngine.getIMService(AuthService.class).latestAuthInfo().openId);

        // Login ignores a cancelled register result and finishes only on RESULT_OK.
        shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // The new number signs in with the "abc123" set by assertFormChecks.
        signIn(mobile, "abc123");
    }

    /** The code button: refused for a taken number, then a countdown that ignores taps and ends enabled. */
    @Test
    public void codeCountdown() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        TextView button = (TextView) register.findViewById(R.id.get_code);
        // MOBILE is already registered, so the register screen gets no code for it and the button
        // keeps its plain label.
        type(register, R.id.account_text, MOBILE);
        assertEquals(str(R.string.get_validcode_error), toastAfter(register, R.id.get_code));
        assertTrue(button.isEnabled());
        assertEquals(str(R.string.get_code), button.getText().toString());

        String mobile = "13900139002";
        type(register, R.id.account_text, mobile);
        click(button);
        // Between the tap and the server's reply, the button is disabled and shows the sending
        // text.
        assertFalse(button.isEnabled());
        assertEquals(str(R.string.code_sending), button.getText().toString());
        // "(119)" is the first tick of the 120 s countdown.
        waitUntil(showing(button, str(R.string.get_code) + "(119)"));
        String code = server.getLastCode(mobile);
        // A tap during the countdown must send nothing: after 200 ms and an idle looper, the
        // server's last code is unchanged.
        click(button);
        Thread.sleep(200);
        idle();
        assertEquals(code, server.getLastCode(mobile));
        assertFalse(button.isEnabled());

        // Shortens the 120 s wait to its last tick.
        Field left = RegisterActivity.class.getDeclaredField("leftTimes");
        left.setAccessible(true);
        left.setInt(register, 1);
        // With leftTimes at 1, the next tick shows "(0)" and the tick after it restores the label
        // and enables the button.
        waitUntil(showing(button, str(R.string.get_code) + "(0)"));
        waitUntil(showing(button, str(R.string.get_code)));
        assertTrue(button.isEnabled());
    }

    /** Reset: type "2" code only for a registered number, its checks, then only the new password signs in. */
    @Test
    public void resetPasswordFromLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forget_btn);
        Activity forget = open(shadowOf(login).getNextStartedActivity());
        TextView button = (TextView) forget.findViewById(R.id.get_code);
        // The reset screen refuses to send a code to a number the server doesn't know.
        type(forget, R.id.account_text, "13900139003");
        assertEquals(str(R.string.get_validcode_error), toastAfter(forget, R.id.get_code));
        assertTrue(button.isEnabled());
        assertEquals(str(R.string.get_code), button.getText().toString());

        // Reset runs the same checks in the same order as register, on a registered number.
        assertFormChecks(forget, R.id.forget_btn, MOBILE);
        click(button);
        waitUntil(codeSentTo(MOBILE));
        String code = server.getLastCode(MOBILE);
        type(forget, R.id.code_text, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(forget, R.id.forget_btn));
        type(forget, R.id.code_text, code);
        assertEquals(str(R.string.reset_password_success), toastAfter(forget, R.id.forget_btn));
        // The reset screen finishes 1.5 s after its success toast, so the main looper's clock is
        // advanced by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(forget.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        // A fresh login screen: the old PASSWORD must now fail with login_error.
        login = launch(LoginActivity.class);
        type(login, R.id.account_text, MOBILE);
        type(login, R.id.password_text, PASSWORD);
        assertEquals(str(R.string.login_error), toastAfter(login, R.id.login_btn));
        signIn(MOBILE, "abc123");
    }

    /**
     * Fills the form field by field, each step leaving the later fields wrong, so every message shows
     * only if the checks run in order; ends with a valid mobile and password "abc123".
     */
    private static void assertFormChecks(Activity form, int submit, String mobile) throws Exception {
        type(form, R.id.account_text, "");
        assertEquals(str(R.string.mobile_empty_error), toastAfter(form, submit));
        // Four characters, so the length check fires before the character check.
        type(form, R.id.account_text, "139a");
        assertEquals(str(R.string.mobile_length_error), toastAfter(form, submit));
        // Eleven characters with a letter: the length passes and the character check fails.
        type(form, R.id.account_text, "1390013900a");
        assertEquals(str(R.string.mobile_char_error), toastAfter(form, submit));
        type(form, R.id.account_text, mobile);
        assertEquals(str(R.string.validcode_empty_error), toastAfter(form, submit));
        // Five digits get the same message as a letter, so this one check covers the code's length
        // too.
        type(form, R.id.code_text, "12345");
        assertEquals(str(R.string.validcode_char_error), toastAfter(form, submit));
        type(form, R.id.code_text, "12345a");
        assertEquals(str(R.string.validcode_char_error), toastAfter(form, submit));
        type(form, R.id.code_text, "123456");
        assertEquals(str(R.string.password_empty_error), toastAfter(form, submit));
        // Five characters are one short of the accepted length; "abc123" passes.
        type(form, R.id.password_text, "abc12");
        assertEquals(str(R.string.password_length_error), toastAfter(form, submit));
        type(form, R.id.password_text, "abc123");
    }

    private static Callable<Boolean> codeSentTo(final String mobile) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null until the server has issued a code for this number.
                return server.getLastCode(mobile) != null;
            }
        };
    }
}
