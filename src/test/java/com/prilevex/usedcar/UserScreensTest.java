package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prilevex.usedcar.activity.*;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * The signed-in user's screens: main screen, my data, user detail, modify password and mobile,
 * settings with feedback.
 */
public class UserScreensTest extends AppHarness {

    /** Main screen: each button opens its screen. */
    @Test
    public void mainScreenOpensItsScreens() {
        Activity main = launch(NavigationActivity.class);
        opens(main, R.id.persion_btn, MyDataActivity.class);
        opens(main, R.id.setting_btn, SettingActivity.class);
        opens(main, R.id.search_btn, SearchActivityV3.class);
    }

    /** My data shows the server's mobile and order counts; its rows open their screens. */
    @Test
    public void myDataShowsCountsAndLinks() throws Exception {
        signIn();
        Activity data = open(opens(launch(NavigationActivity.class), R.id.persion_btn, MyDataActivity.class));
        waitUntil(showing(data.findViewById(R.id.mobile_text), MOBILE));
        assertEquals("2", text(data, R.id.maintenace_num));
        assertEquals("1", text(data, R.id.insurance_num));
        assertEquals("1", text(data, R.id.book_num));
        opens(data, R.id.maintenace_order, MaintenanceOrderListActivity.class);
        opens(data, R.id.insurance_order, InsuranceOrderListActivity.class);
        opens(data, R.id.book_order, BookOrderListActivity.class);
        opens(data, R.id.user_detail, UserDetailActivity.class);
    }

    /** Without a session the server refuses the data and the error toast shows. */
    @Test
    public void myDataWithoutSignInShowsError() throws Exception {
        ShadowToast.reset();
        launch(MyDataActivity.class);
        assertEquals(str(R.string.load_user_data_error), waitForToast());
    }

    /** Sign out clears the task back to the splash, which then no longer signs this device in. */
    @Test
    public void signOutEndsAutomaticSignIn() throws Exception {
        signIn();
        Activity detail = launch(UserDetailActivity.class);
        opens(detail, R.id.modify_password, ModifyPasswordActivity.class);
        opens(detail, R.id.modify_mobile, ModifyMobileActivity.class);
        click(detail, R.id.logout_btn);
        Intent splash = waitForStarted(detail);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        int clearsTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearsTask, splash.getFlags() & clearsTask);
        Intent next = waitForStarted(open(splash));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Password checks in order, the server's refusal, success, then the new password signs in. */
    @Test
    public void modifyPassword() throws Exception {
        newAccount("13900000001", "111111");
        signIn("13900000001", "111111");
        Activity page = open(opens(launch(UserDetailActivity.class), R.id.modify_password,
                ModifyPasswordActivity.class));
        type(page, R.id.old_password_text, "   ");
        assertEquals(str(R.string.old_password_empty_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.old_password_text, "abc");
        assertEquals(str(R.string.new_password_empty_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.new_password_text, " abc ");
        assertEquals(str(R.string.new_password_length_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.old_password_text, "222222");
        type(page, R.id.new_password_text, "222222 ");
        assertEquals(str(R.string.change_password_same_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.old_password_text, "333333");
        assertEquals("原密码错误", toastAfter(page, R.id.modify_btn));
        type(page, R.id.old_password_text, "111111");
        assertEquals(str(R.string.change_password_success), toastAfter(page, R.id.modify_btn));
        signIn("13900000001", "222222");
    }

    /** Mobile checks in order, the code button and its countdown, success, then the new mobile signs in. */
    @Test
    public void modifyMobile() throws Exception {
        newAccount("13900000002", "111111");
        signIn("13900000002", "111111");
        Activity page = open(opens(launch(UserDetailActivity.class), R.id.modify_mobile,
                ModifyMobileActivity.class));
        assertEquals(str(R.string.password_empty_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.password_text, "111111");
        assertEquals(str(R.string.mobile_empty_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.new_mobile_text, "1390000000");
        assertEquals(str(R.string.mobile_length_error), toastAfter(page, R.id.get_code));
        type(page, R.id.new_mobile_text, "1390000000x");
        assertEquals(str(R.string.mobile_char_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.new_mobile_text, MOBILE);
        assertEquals(str(R.string.validcode_empty_error), toastAfter(page, R.id.modify_btn));
        type(page, R.id.code_text, "12345a");
        assertEquals(str(R.string.validcode_char_error), toastAfter(page, R.id.modify_btn));

        // A registered number gets no code of type "3"; the button comes back.
        TextView getCode = (TextView) page.findViewById(R.id.get_code);
        assertEquals(str(R.string.get_validcode_error), toastAfter(page, R.id.get_code));
        assertTrue(getCode.isEnabled());
        assertEquals(str(R.string.get_code), getCode.getText().toString());

        type(page, R.id.new_mobile_text, "13900000003");
        click(getCode);
        assertFalse(getCode.isEnabled());
        assertEquals(str(R.string.code_sending), getCode.getText().toString());
        waitUntil(showing(getCode, str(R.string.get_code) + "(119)"));
        String code = server.getLastCode("13900000003");
        click(getCode);
        assertEquals(code, server.getLastCode("13900000003"));
        assertFalse(getCode.isEnabled());

        type(page, R.id.code_text, code);
        assertEquals(str(R.string.change_mobile_success), toastAfter(page, R.id.modify_btn));
        signIn("13900000003", "111111");
    }

    /** Feedback refuses empty and short texts, then sends a valid one into the conversation. */
    @Test
    public void settingsSendFeedback() throws Exception {
        Activity settings = open(opens(launch(NavigationActivity.class), R.id.setting_btn, SettingActivity.class));
        assertEquals("意见内容不能为空。", toastAfter(settings, R.id.submit_btn));
        type(settings, R.id.advice_content, "  12345  ");
        assertEquals("意见内容不能少于6个字。", toastAfter(settings, R.id.submit_btn));
        type(settings, R.id.advice_content, "刹车有点软，请检查");
        assertEquals("系统已接收你的反馈意见。", toastAfter(settings, R.id.submit_btn));
        assertEquals("", text(settings, R.id.advice_content));
        FeedbackAgent agent = new FeedbackAgent(settings);
        List<Reply> replies = agent.getConversationById(agent.getDefaultConversation().getId()).getReplyList();
        assertEquals("刹车有点软，请检查", replies.get(replies.size() - 1).getContent());

        // Left before the answer comes: it is dropped.
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class).setup();
        type(again.get(), R.id.advice_content, "换挡时有异响，请检查");
        assertTrue(again.get().findViewById(R.id.submit_btn).performClick());
        again.pause().stop().destroy();
        idle();
    }

    /** Clicks and checks that the screen of the given type was started; returns its intent. */
    private static Intent opens(Activity activity, int id, Class<?> type) {
        click(activity, id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Registers an account straight at the server, so tests that change one leave the start's alone. */
    private static void newAccount(String mobile, String password) throws Exception {
        get("user/validcode?type=1&mobile=" + mobile);
        get("user/register?account=" + mobile + "&password=" + password + "&code=" + server.getLastCode(mobile));
    }

    private static void get(String path) throws Exception {
        Scanner scanner = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8");
        assertTrue(scanner.useDelimiter("\\A").next().contains("\"result\":true"));
        scanner.close();
    }
}
