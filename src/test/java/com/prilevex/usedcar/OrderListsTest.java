package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prilevex.usedcar.activity.MyDataActivity;
import com.prilevex.usedcar.activity.SplashActivity;
import com.prilevex.usedcar.bean.PayChannel;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;
import com.prilevex.usedcar.server.UsedCarServer;
import com.sun.net.httpserver.HttpServer;

import org.fenteno.common.widget.SwipeRefreshAndLoadLayout;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The three order lists against order-lists.json: 13800138000 has 12 maintenance,
 * 12 insurance and 11 appraisal orders, the newest in status 0, then 1, 2 and (but appraisal) 3;
 * 13700137000 has none.
 */
public class OrderListsTest extends AppHarness {

    private static final String PHOTO = "src/test/resources/order-photo.png";

    /** Shadows AppHarness's, so the server reads this class's data file. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(UsedCarServer.DATA_PROPERTY, "src/test/resources/order-lists.json");
        AppHarness.startServer();
        System.clearProperty(UsedCarServer.DATA_PROPERTY);
    }

    /** Runs the start (it loads the pay channels), signs in and opens my data. */
    private static Activity myData(String mobile) throws Exception {
        waitForStarted(launch(SplashActivity.class));
        signIn(mobile, PASSWORD);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PayChannel.getChannelMap().size() == 4;
            }
        });
        return launch(MyDataActivity.class);
    }

    /** Taps a row of my data and waits for the list's first load. */
    private static Activity openList(Activity myData, int id) throws Exception {
        Activity list = open(tap(myData.findViewById(id)));
        waitLoaded(list);
        return list;
    }

    /** Clicks and returns the screen the click started. */
    private static Intent tap(View view) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(view);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void waitLoaded(Activity list) throws Exception {
        final SwipeRefreshAndLoadLayout loader = loader(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loader.isRefreshing() && !loader.isLoading();
            }
        });
    }

    private static SwipeRefreshAndLoadLayout loader(Activity list) {
        return (SwipeRefreshAndLoadLayout) list.findViewById(R.id.order_list_loader);
    }

    private static int count(Activity list) {
        return ((ListView) list.findViewById(R.id.order_list)).getCount();
    }

    /** Scrolls the row into view and returns it. */
    private static View row(Activity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.order_list);
        listView.setSelection(position);
        idle();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private static String status(Activity list, int position) {
        return text(row(list, position), R.id.order_status);
    }

    /** Scrolls to the last row and pulls the list up, as a user asks for more. */
    private static void loadMore(Activity list) throws Exception {
        row(list, count(list) - 1);
        View loader = loader(list);
        long time = SystemClock.uptimeMillis();
        loader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 250; y >= 100; y -= 50) {
            loader.dispatchTouchEvent(MotionEvent.obtain(time, time + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        loader.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        waitLoaded(list);
    }

    /** What a finished pull-down calls: the layout's refresh listener. */
    private static void refresh(Activity list) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(loader(list))).onRefresh();
        waitLoaded(list);
    }

    /** Taps row 0 (unpaid); the pay page's answer keeps it, a paid answer sets paidText. Returns the toast. */
    private static String pay(Activity list, String orderId, String paidText) throws Exception {
        Intent started = tap(row(list, 0));
        assertTrue(started.getStringExtra("bill").contains("'" + orderId + "'"));
        assertTrue(started.getStringExtra("url").startsWith("https://"));
        answer(list, started);
        assertEquals("去付款", status(list, 0));
        ShadowToast.reset();
        paid(list, started);
        assertEquals(paidText, status(list, 0));
        return toast();
    }

    private static void assertPaidTips(String toast) {
        assertTrue(toast, toast.equals(str(R.string.pay_success_working_time_tips))
                || toast.equals(str(R.string.pay_success_off_time_tips)));
    }

    private static void assertToastOnTap(Activity list, int position, int id) {
        ShadowToast.reset();
        click(row(list, position));
        assertEquals(str(id), toast());
    }

    private static String photoUrl() {
        return server.baseUrl() + "photo/order-photo.png";
    }

    private static String url(Activity activity, int id) {
        return ((NetworkImageView) activity.findViewById(id)).getImageURL();
    }

    /** Runs the photo editor the edit screen started, submits and returns the edit screen's toast. */
    private static String editAndSubmit(Activity screen) throws Exception {
        edit(screen, shadowOf(screen).getNextStartedActivity());
        assertNotNull(((ImageView) screen.findViewById(R.id.preview_photo)).getDrawable());
        return toastAfter(screen, R.id.submit_btn);
    }

    /** Waits out the 2 s the edit screen shows its tips, and hands its RESULT_OK to the list. */
    private static void returnEdit(Activity list, Intent retake, Activity edit) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(retake, shadowOf(edit).getResultCode(), null);
    }

    /**
     * What both edit screens must get right before a real submit: the camera shot survives the
     * screen's recreation, an edited photo over 5 MB is warned of, an unreadable token answer is an
     * error, a new photo empties the preview and a cancelled edit leaves nothing to send. Returns
     * the screen as it is then.
     */
    private static Activity photoChecks(Intent retake, int photoButton, int missing) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(retake.getComponent().getClassName()).asSubclass(Activity.class), retake).setup();
        click(screen.get(), photoButton);
        Intent camera = tap(popupButton(R.id.take_photo));
        Activity edit = screen.recreate().get();
        File shot = shoot(edit, camera, 4, 4);
        Intent editing = shadowOf(edit).getNextStartedActivity();
        assertEquals(shot, editing.getSerializableExtra("image"));
        ShadowToast.reset();
        editBig(edit, editing);
        assertEquals(BIG_PHOTO_WARNING, toast());

        HttpServer fake = replying("{'result':true}");
        try {
            assertEquals(str(R.string.common_request_error), toastAfter(edit, R.id.submit_btn));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            serverBack(fake);
        }

        click(edit, photoButton);
        shoot(edit, tap(popupButton(R.id.take_photo)), 4, 4);
        assertNull(bitmap((ImageView) edit.findViewById(R.id.preview_photo)));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(str(missing), toastAfter(edit, R.id.submit_btn));
        return edit;
    }

    /** Rows newest first; unpaid pay answer, paid answer, pending toast, detail with server photos. */
    @Test
    public void maintenanceOrdersByStatus() throws Exception {
        Activity list = openList(myData(MOBILE), R.id.maintenace_order);
        assertEquals(10, count(list));
        View first = row(list, 0);
        assertEquals("M4", text(first, R.id.order_no));
        assertEquals("奥迪", text(first, R.id.vendor_text));
        assertEquals("A12345", text(first, R.id.vin_text));
        assertEquals("2016-03-04 09:00:00", text(first, R.id.order_time));
        assertPaidTips(pay(list, "M4", "等待处理"));
        assertToastOnTap(list, 1, R.string.pending_order_tips);

        Activity detail = open(tap(row(list, 2)));
        assertEquals("马自达", text(detail, R.id.manufacturer));
        assertEquals("C34567", text(detail, R.id.vin_text));
        assertEquals("按时保养", text(detail, R.id.advice_content));
        assertEquals(str(R.string.driver_photo), text(detail, R.id.photo_tips));
        assertEquals(photoUrl(), url(detail, R.id.vin_photo));
        assertEquals(1, ((ViewSwitcher) detail.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals(photoUrl(), url(detail, R.id.img_single));
    }

    /** A status 3 row retakes its VIN photo by camera; the row and the server say pending. */
    @Test
    public void maintenanceRetakeByCamera() throws Exception {
        Activity myData = myData(MOBILE);
        Activity list = openList(myData, R.id.maintenace_order);
        assertEquals("订单修正", status(list, 3));
        Intent retake = tap(row(list, 3));
        Activity edit = open(retake);
        assertEquals("本田", text(edit, R.id.manufacturer));
        assertEquals("B23456", text(edit, R.id.vin_text));
        assertEquals(photoUrl(), url(edit, R.id.vin_photo));
        click(edit, R.id.submit_btn);
        assertEquals(str(R.string.miss_vin_photo_error), toast());

        edit = photoChecks(retake, R.id.take_photo, R.string.miss_vin_photo_error);
        click(edit, R.id.take_photo);
        shoot(edit, tap(popupButton(R.id.take_photo)), 4, 4);
        assertPaidTips(editAndSubmit(edit));
        returnEdit(list, retake, edit);
        assertEquals("等待处理", status(list, 3));

        assertEquals("等待处理", status(openList(myData, R.id.maintenace_order), 3));
    }

    /** Paging of all three lists: 10 a page, more after the last row, then "no more", refresh replaces. */
    @Test
    public void listsPageByTen() throws Exception {
        Activity myData = myData(MOBILE);
        int[] ids = {R.id.maintenace_order, R.id.insurance_order, R.id.book_order};
        int[] totals = {12, 12, 11};
        for (int i = 0; i < 3; i++) {
            Activity list = openList(myData, ids[i]);
            assertEquals(10, count(list));
            loadMore(list);
            assertEquals(totals[i], count(list));
            ShadowToast.reset();
            loadMore(list);
            assertEquals(str(R.string.no_more_data), toast());
            assertEquals(totals[i], count(list));
            assertEquals(View.GONE, list.findViewById(R.id.no_order_container).getVisibility());
            refresh(list);
            assertEquals(10, count(list));
            loadMore(list);
            assertEquals(totals[i], count(list));
        }
    }

    /** A page with an unreadable order is an error and adds nothing; load-more asks for that page again. */
    @Test
    public void unreadablePageIsAskedAgain() throws Exception {
        Activity list = openList(myData(MOBILE), R.id.insurance_order);
        HttpServer fake = replying("{'result':true,'data':[{'orderId':'X1'}]}");
        try {
            ShadowToast.reset();
            loadMore(list);
            assertEquals(str(R.string.common_request_error), toast());
            assertEquals(10, count(list));
        } finally {
            serverBack(fake);
        }
        loadMore(list);
        assertEquals(12, count(list));
    }

    /**
     * A failed refresh leaves no rows behind, a tap where row 0 was finds none: the appraisal list
     * gets no answer (server away), the maintenance list gets an error (the server's session ended).
     */
    @Test
    public void failedRefreshLeavesNoRows() throws Exception {
        Activity myData = myData(MOBILE);
        Activity list = openList(myData, R.id.book_order);
        int y = row(list, 0).getHeight() / 2;
        ServerSocket away = new ServerSocket(0);
        away.close();
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, "http://localhost:" + away.getLocalPort() + "/service/");
        try {
            refresh(list);
        } finally {
            System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        }
        assertNoRowAt(list, y);

        list = openList(myData, R.id.maintenace_order);
        y = row(list, 0).getHeight() / 2;
        final boolean[] ended = {false};
        HttpClient.logout("", new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ended[0] = true;
            }

            @Override
            public void onFail(VolleyError error) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended[0];
            }
        });
        refresh(list);
        assertNoRowAt(list, y);
    }

    private static void assertNoRowAt(Activity list, int y) {
        ListView rows = (ListView) list.findViewById(R.id.order_list);
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
        assertEquals(0, rows.getChildCount());
    }

    /** A user without orders sees the empty view in each list, and no "no more" toast. */
    @Test
    public void listsOfUserWithoutOrdersAreEmpty() throws Exception {
        Activity myData = myData("13700137000");
        ShadowToast.reset();
        for (int id : new int[] {R.id.maintenace_order, R.id.insurance_order, R.id.book_order}) {
            Activity list = openList(myData, id);
            assertEquals(0, count(list));
            assertEquals(View.VISIBLE, list.findViewById(R.id.no_order_container).getVisibility());
        }
        assertNull(toast());
    }

    /** Insurance rows, pay, pending toast, and the detail with its driver photo and result grid. */
    @Test
    public void insuranceOrdersByStatus() throws Exception {
        Activity list = openList(myData(MOBILE), R.id.insurance_order);
        View first = row(list, 0);
        assertEquals("北京", text(first, R.id.area_text));
        assertEquals("京A12345", text(first, R.id.number_plate_text));
        assertEquals("等待结果", status(list, 1));
        assertPaidTips(pay(list, "I4", "等待处理"));
        assertToastOnTap(list, 1, R.string.pending_order_tips);

        Activity detail = open(tap(row(list, 2)));
        assertEquals("全国通用", text(detail, R.id.area_text));
        assertEquals("两年内出险一次", text(detail, R.id.summary));
        assertEquals(photoUrl(), url(detail, R.id.driver_photo));
        assertEquals(0, ((ViewSwitcher) detail.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals(2, ((GridView) detail.findViewById(R.id.grid_gallery)).getAdapter().getCount());
    }

    /** A status 3 row retakes the driver photo from the gallery; the server has it waiting. */
    @Test
    public void insuranceRetakeByGallery() throws Exception {
        Activity myData = myData(MOBILE);
        Activity list = openList(myData, R.id.insurance_order);
        Intent retake = tap(row(list, 3));
        Activity edit = open(retake);
        assertEquals("广东", text(edit, R.id.area_text));
        assertEquals(photoUrl(), url(edit, R.id.driver_photo));
        click(edit, R.id.submit_btn);
        assertEquals(str(R.string.miss_driver_photo_error), toast());

        edit = photoChecks(retake, R.id.photo_mode, R.string.miss_driver_photo_error);
        click(edit, R.id.photo_mode);
        pick(edit, tap(popupButton(R.id.select_photo)), new FileInputStream(PHOTO));
        assertPaidTips(editAndSubmit(edit));
        returnEdit(list, retake, edit);
        assertEquals("等待处理", status(list, 3));

        assertEquals("等待结果", status(openList(myData, R.id.insurance_order), 3));
    }

    /** Appraisal rows, the pay-result branch, the booked toast and the detail's fields. */
    @Test
    public void appraisalOrdersByStatus() throws Exception {
        Activity list = openList(myData(MOBILE), R.id.book_order);
        View first = row(list, 0);
        assertEquals("北京", text(first, R.id.area_text));
        assertEquals("宝马", text(first, R.id.manufacturer_text));
        assertEquals(str(R.string.book_car_success), pay(list, "A4", "已付款\n待处理"));
        assertToastOnTap(list, 1, R.string.book_car_success);

        Activity detail = open(tap(row(list, 2)));
        assertEquals("广东佛山", text(detail, R.id.area_text));
        assertEquals("奔驰", text(detail, R.id.manufacturer_text));
        assertEquals("A2", text(detail, R.id.order_no));
        assertEquals("2016-03-02 09:00:00", text(detail, R.id.create_time));
        assertEquals("13800138000", text(detail, R.id.mobile_text));
        assertEquals("汾江路1号", text(detail, R.id.book_address));
        assertEquals("送到师傅地点,本人不到现场", text(detail, R.id.book_detail));
        assertEquals("下午到", text(detail, R.id.book_remark));
    }
}
