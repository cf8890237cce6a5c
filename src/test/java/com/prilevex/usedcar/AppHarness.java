package com.prilevex.usedcar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prilevex.usedcar.server.UsedCarServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the server stand-in runs for each test class, the app points at it,
 * and the helpers drive the real screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /** The starting account of stubs/data/server-data.json. */
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected static UsedCarServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UsedCarServer.start(0);
        System.setProperty("usedcar.server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (server answers arrive there), for 10 s at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits for the next toast and returns its text. */
    protected static String waitForToast() throws Exception {
        ShadowToast.reset();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity an intent names, as the system would. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and lets the click's posted work (and ButterKnife's re-enabling) run. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Signs in through the login screen, as the start does on a new device. */
    protected static void signIn() throws Exception {
        signIn(MOBILE, PASSWORD);
    }

    protected static void signIn(String mobile, String password) throws Exception {
        Activity login = launch(com.prilevex.usedcar.activity.LoginActivity.class);
        type(login, R.id.account_text, mobile);
        type(login, R.id.password_text, password);
        click(login, R.id.login_btn);
        waitForStarted(login);
    }
}
