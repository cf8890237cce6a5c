/*
 * Checks the start flow, the intro pager and the sign-in screen. The start sends a device that has
 * never signed in to sign-in, a signed-in device to the intro with "login" set, and a device that
 * has seen the intro to main. The intro has blank pages at both ends: page 0 bounces back and page
 * 4 leaves. A successful sign-in is checked through the push alias "car_user" and the IM engine's
 * latest openId, which must both hold the server's uid. nextOfLauncher resolves the launcher from
 * the manifest, opens it and returns the screen it started.
 */
package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.android.volley.VolleyError;
import com.prilevex.usedcar.activity.ActivityUtil;
import com.prilevex.usedcar.activity.ForgetPasswordActivity;
import com.prilevex.usedcar.activity.IntroActivity;
import com.prilevex.usedcar.activity.LoginActivity;
import com.prilevex.usedcar.activity.NavigationActivity;
import com.prilevex.usedcar.activity.RegisterActivity;
import com.prilevex.usedcar.app.UsedCarApplication;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The start, the intro and the sign-in screen. */
public class StartAndSignInTest extends AppHarness {

    /** Start: an unknown device goes to sign-in; once it has signed in, the start signs it in itself. */
    @Test
    public void startSignsInAKnownDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh device has not signed in, so the launcher sends it to sign-in.
        assertEquals(LoginActivity.class.getName(), nextOfLauncher().getComponent().getClassName());

        final String[] uid = new String[1];
        // Signs in through HttpClient directly, without the sign-in screen, passing the push
        // registration id.
        HttpClient.login(MOBILE, PASSWORD, PushAgent.getInstance(app).getRegistrationId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                uid[0] = json.optJSONObject("data").optString("uid");
            }

            @Override
            public void onFail(VolleyError error) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid[0] != null;
            }
        });
        // This direct login sets no push alias; the next start, below, must set it.
        assertNull(PushAgent.getInstance(app).getAlias("car_user"));

        Intent intro = nextOfLauncher();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The start signed the device in itself: it passes "login" to the intro and has set the
        // alias and the IM sign-in by now.
        assertTrue(intro.getBooleanExtra("login", false));
        assertEquals(uid[0], PushAgent.getInstance(app).getAlias("car_user"));
        assertEquals(Long.parseLong(uid[0]), IMEngine.getIMService(AuthService.class).latestAuthInfo().openId);

        // Opening the intro clears first_run, so the next start skips it and goes to main.
        open(intro);
        assertEquals(NavigationActivity.class.getName(), nextOfLauncher().getComponent().getClassName());
    }

    /** Intro: first_run cleared, the dots follow the page, the blank ends bounce back or leave. */
    @Test
    public void introPagesAndExit() throws Exception {
        IntroActivity intro = launch(IntroActivity.class);
        // Launching the intro alone clears first_run.
        assertFalse(UsedCarApplication.getPreferences().getBoolean("first_run", true));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_photos);
        ViewGroup dots = (ViewGroup) intro.findViewById(R.id.view_group);
        // Three dots for pager items 1 to 3; item n lights dot n-1, and items 0 and 4 are blank.
        assertEquals(3, dots.getChildCount());
        assertFocusedDot(dots, 0);
        pager.setCurrentItem(3);
        assertFocusedDot(dots, 2);
        // Item 0 is the blank start: after idling, the pager is back on item 1, nothing is started
        // and dot 0 is lit.
        pager.setCurrentItem(0);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertFocusedDot(dots, 0);
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Item 4 is the blank end: the intro starts sign-in and finishes.
        pager.setCurrentItem(4);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // With "login" true, leaving the intro goes to main instead.
        intro = launch(IntroActivity.class, new Intent().putExtra("login", true));
        ((ViewPager) intro.findViewById(R.id.intro_photos)).setCurrentItem(4);
        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Sign in: links, the checks in their order, a wrong password, then main, one IM sign-in and push alias. */
    @Test
    public void signInChecksThenOpensMain() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forget_btn);
        assertEquals(ForgetPasswordActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.register_btn);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Register is started for a result with REGISTER_REQUEST, which is how its RESULT_OK
        // reaches this screen.
        assertEquals(ActivityUtil.REGISTER_REQUEST, shadowOf(login).getNextStartedActivityForResult().requestCode);

        // Six characters fail on length before the password is looked at.
        assertEquals(str(R.string.mobile_length_error), tryLogin(login, "13800a", ""));
        assertEquals(str(R.string.mobile_char_error), tryLogin(login, "1380013800a", ""));
        // A password of spaces counts as empty.
        assertEquals(str(R.string.password_empty_error), tryLogin(login, MOBILE, "   "));
        // A well-formed but wrong password: the server refuses it, the error toast shows and the
        // screen stays open.
        assertEquals(str(R.string.login_error), tryLogin(login, MOBILE, "654321"));
        assertFalse(login.isFinishing());

        // Counts the IM sign-ins the login makes.
        final List<ALoginParam> imSignIns = new ArrayList<ALoginParam>();
        // The field is static, hence set(null); the replacement records each login parameter and
        // then signs in as usual.
        Field service = IMEngine.class.getDeclaredField("authService");
        service.setAccessible(true);
        service.set(null, new AuthService() {
            @Override
            public void login(ALoginParam param) {
                imSignIns.add(param);
                super.login(param);
            }
        });
        type(login, R.id.password_text, PASSWORD);
        click(login, R.id.login_btn);
        assertEquals(NavigationActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // One successful sign-in makes exactly one IM sign-in.
        assertEquals(1, imSignIns.size());
        String alias = PushAgent.getInstance(login).getAlias("car_user");
        // The alias is the openId in decimal.
        assertEquals(String.valueOf(IMEngine.getIMService(AuthService.class).latestAuthInfo().openId), alias);
    }

    /** Launches the manifest's launcher and returns the screen it goes on to. */
    private static Intent nextOfLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        // Copies the launcher query and points it at the first activity the package manager
        // resolves for it.
        Intent launcher = new Intent(main).setClassName(BuildConfig.APPLICATION_ID, RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity splash = open(launcher);
        // Splash must start its next screen and finish itself.
        Intent next = waitForStarted(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    private static void assertFocusedDot(ViewGroup dots, int focused) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Only the dot at index focused may use the focused drawable; all others use the
            // unfocused one.
            assertEquals(i == focused ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    private static String tryLogin(Activity login, String account, String password) throws Exception {
        type(login, R.id.account_text, account);
        type(login, R.id.password_text, password);
        // Both fields are overwritten before each tap, so earlier attempts leave nothing behind.
        return toastAfter(login, R.id.login_btn);
    }
}
