package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilevex.usedcar.activity.EditImageActivity;
import com.prilevex.usedcar.activity.LoginActivity;
import com.prilevex.usedcar.activity.SearchActivityV3;
import com.prilevex.usedcar.activity.SplashActivity;
import com.prilevex.usedcar.bean.AppConstances;
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.remote.HttpClient;
import com.prilevex.usedcar.server.UsedCarServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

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

    /** The warning the photo screens show for an edited photo of 5 MB or more. */
    protected static final String BIG_PHOTO_WARNING = "照片大小超过5MB服务器无法处理，请重新拍照或选取照片。";

    /** How many requests the server of replying() has answered. */
    protected static final AtomicInteger fakeAnswers = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = UsedCarServer.start(0);
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Points the app at a server that answers every request with this reply, until serverBack. */
    protected static HttpServer replying(final String json) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                byte[] body = json.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                fakeAnswers.incrementAndGet();
            }
        });
        fake.start();
        fakeAnswers.set(0);
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, "http://127.0.0.1:" + fake.getAddress().getPort() + "/service/");
        return fake;
    }

    /** Stops the server of replying() and points the app at the server stand-in again. */
    protected static void serverBack(HttpServer fake) {
        fake.stop(0);
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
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

    /** A condition for waitUntil: the text view shows this text. */
    protected static Callable<Boolean> showing(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) view).getText().toString().equals(text);
            }
        };
    }

    /**
     * Waits for a toast shown since the last ShadowToast.reset() and returns its text. Reset before
     * the action: click() and launch() idle, so the toast may already be there.
     */
    protected static String waitForToast() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast() != null;
            }
        });
        return toast();
    }

    /** Clicks and returns the toast that follows, shown at once or on the server's answer. */
    protected static String toastAfter(View view) throws Exception {
        ShadowToast.reset();
        click(view);
        return waitForToast();
    }

    protected static String toastAfter(Activity activity, int id) throws Exception {
        return toastAfter(activity.findViewById(id));
    }

    /** The latest toast since the last reset, or null; does not wait. */
    protected static String toast() {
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

    /** Opens the screen the request names and hands its answer back to the asking screen. */
    protected static Activity answer(Activity from, Intent request) throws Exception {
        Activity screen = open(request);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Hands the pay page's "paid" answer back; the pay stand-in itself always answers unpaid. */
    protected static void paid(Activity from, Intent pay) {
        shadowOf(from).receiveResult(pay, 101, new Intent().putExtra("result", "pay_successed"));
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

    /** The text a text view below root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A string resource. */
    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs in through the login screen, as the start does on a new device. */
    protected static void signIn() throws Exception {
        signIn(MOBILE, PASSWORD);
    }

    protected static void signIn(String mobile, String password) throws Exception {
        signIn(launch(LoginActivity.class), mobile, password);
    }

    /** Signs in on this login screen and returns the screen it goes on to. */
    protected static Intent signIn(Activity login, String mobile, String password) throws Exception {
        type(login, R.id.account_text, mobile);
        type(login, R.id.password_text, password);
        click(login, R.id.login_btn);
        return waitForStarted(login);
    }

    /** From the start (the splash loads the catalogues), sign-in and main screen to the search tabs. */
    protected static SearchActivityV3 openSearch() throws Exception {
        Activity main = open(signIn(open(waitForStarted(launch(SplashActivity.class))), MOBILE, PASSWORD));
        click(main, R.id.search_btn);
        return (SearchActivityV3) open(waitForStarted(main));
    }

    /** The screen's fragment of this type, or null. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The latest popup window. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A button of the latest popup window (the photo source choice). */
    protected static View popupButton(int id) {
        return popup().getContentView().findViewById(id);
    }

    /** Writes a white PNG of this size and returns the file. */
    protected static File writeImage(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] white = new int[width * height];
        Arrays.fill(white, 0xFFFFFF);
        image.setRGB(0, 0, width, height, white, 0, width);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Saves a server reply under the app's data folder, where the catalogues cache theirs. */
    protected static void writeCache(String name, String json) throws Exception {
        File file = new File(AppConstances.APP_DATA + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    /** Plays the camera: writes a photo of this size where the intent asks and hands RESULT_OK back. */
    protected static File shoot(Activity screen, Intent camera, int width, int height) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                width, height);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }

    /** Plays the gallery: hands back a content Uri whose stream is the photo, and returns the Uri. */
    protected static Uri pick(Activity screen, Intent gallery, InputStream photo) {
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, photo);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        return picked;
    }

    /** Runs the photo editor the screen started (its bitmap comes after 1 s), saves and hands RESULT_OK back. */
    protected static void edit(Activity from, Intent editing) throws Exception {
        assertEquals(EditImageActivity.class.getName(), editing.getComponent().getClassName());
        Activity editor = open(editing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(editor, R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(new File(editing.getStringExtra("path")).length() > 0);
        shadowOf(from).receiveResult(editing, Activity.RESULT_OK, null);
    }

    /** Plays the photo editor saving a photo of over 5 MB where it was asked, and hands RESULT_OK back. */
    protected static void editBig(Activity from, Intent editing) throws Exception {
        File big = writeImage(new File(editing.getStringExtra("path")), 4, 4);
        FileOutputStream out = new FileOutputStream(big, true);
        out.write(new byte[5 * 1024 * 1024]);
        out.close();
        shadowOf(from).receiveResult(editing, Activity.RESULT_OK, null);
    }

    /** The bitmap an image view shows, or null. */
    protected static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof IBitmapDrawable) {
            return ((IBitmapDrawable) drawable).getBitmap();
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Types a search into a manufacturer or area dialog and waits until it lists these names. */
    protected static void search(final Dialog dialog, String query, final List<String> expected) throws Exception {
        ((EditText) dialog.findViewById(R.id.manufacturer_search)).setText(query);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = names(dialog);
                return shown.size() == expected.size() && shown.containsAll(expected);
            }
        });
    }

    /** The live threads of java.util.Timer, which names them "Timer-" and a number. */
    protected static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /** Dismisses a search dialog and waits until no more timer threads live than before it was built. */
    protected static void dismiss(Dialog dialog, final int timers) throws Exception {
        dialog.dismiss();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timers() <= timers;
            }
        });
    }

    /** The names a dialog's list shows. */
    private static List<String> names(Dialog dialog) {
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.data_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((NameValues) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The names of catalogue entries, headers included. */
    protected static List<String> names(List<NameValues> items) {
        List<String> names = new ArrayList<String>();
        for (NameValues item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
