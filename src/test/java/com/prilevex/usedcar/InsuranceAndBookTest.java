/*
 * Robolectric tests that drive the search screen's tabs, the insurance history search, the booking
 * form and the area dialog against the inherited test server, and that parse the catalogues from
 * cached files. tab opens a fragment through the action bar, and filter types into a dialog or
 * page search box and polls until the visible rows match. drain and started consume Robolectric's
 * queue of activities started for a result, picking requests by action or by component class name.
 * Static state is shared across tests: the pay channel flags, the Insurances list and the cached
 * catalogues. The last test therefore waits for the server's catalogues to be restored before it
 * ends.
 */
package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.libone.PayActivity;
import com.prilevex.usedcar.activity.EditImageActivity;
import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.activity.SearchActivityV3;
import com.prilevex.usedcar.bean.AppConstances;
import com.prilevex.usedcar.bean.Areas;
import com.prilevex.usedcar.bean.BookAreas;
import com.prilevex.usedcar.bean.Insurances;
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.bean.PayChannel;
import com.prilevex.usedcar.dialog.AreaDialog;
import com.prilevex.usedcar.fragment.AuditPriceFragment;
import com.prilevex.usedcar.fragment.BookMasterFragment;
import com.prilevex.usedcar.fragment.FreeInsuranceListFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * The free insurance list, insurance history search, booking a master and the price tab, and
 * the catalogues, dialog filters and pay flags they rest on.
 */
public class InsuranceAndBookTest extends AppHarness {

    /**
     * These names are compared in drain against the class name of an intent's component.
     */
    private static final String PAY = PayActivity.class.getName();
    private static final String EDIT = EditImageActivity.class.getName();

    /** Taps a tab button of the action bar and returns that tab's fragment. */
    private static <T extends Fragment> T tab(SearchActivityV3 search, int buttonId, Class<T> type) {
        // Tab buttons live in the action bar's custom view, not in the activity layout.
        click(search.getSupportActionBar().getCustomView().findViewById(buttonId));
        T tab = fragment(search, type);
        assertNotNull(type.getSimpleName(), tab);
        return tab;
    }

    /** The labels of the rows the list shows. */
    private static String rows(ListView list) {
        // getChildCount covers only the rows that are laid out, so this lists the visible rows and
        // not the whole adapter.
        String[] labels = new String[list.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = text(list.getChildAt(i), R.id.label);
        }
        return Arrays.toString(labels);
    }

    /** Types into a search box (once its list has data) and waits until the list shows these rows. */
    private static void filter(View root, int boxId, String text, final String expected) throws Exception {
        // The wait for data first makes sure the typed text filters loaded rows rather than an
        // empty list.
        final ListView list = (ListView) root.findViewById(R.id.data_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        ((EditText) root.findViewById(boxId)).setText(text);
        // The assertion in finally makes a timeout report the expected rows next to the actual
        // ones.
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(list).equals(expected);
                }
            });
        } finally {
            assertEquals(expected, rows(list));
        }
    }

    private static View row(View root, int position) {
        return ((ListView) root.findViewById(R.id.data_list)).getChildAt(position);
    }

    /** Takes the requests started for a result and returns the last one for this screen or action. */
    private static Intent drain(Activity activity, String name) {
        // The whole queue is drained and later matches overwrite earlier ones, so the last match
        // is returned and every other request is discarded.
        Intent found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            // && binds tighter than ||, so intents without a component are matched by their action
            // alone.
            if (name.equals(intent.getAction())
                    || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Waits until the screen asks for a result from this screen or action. */
    private static Intent started(final Activity activity, final String name) throws Exception {
        // The one-slot array lets the callable hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = drain(activity, name);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The list with its groups, the text and letter filter, a url row and the history row. */
    @Test
    public void freeInsuranceListFiltersAndOpensRows() throws Exception {
        // A fresh install (no saved list, none in memory): the start loads it, the tab shows it untouched.
        new File(AppConstances.APP_DATA + "insurances").delete();
        // The static list is emptied by reflection after the saved file is deleted, so the search
        // screen's start has to load the list itself.
        Field saved = Insurances.class.getDeclaredField("list");
        saved.setAccessible(true);
        ((List<?>) saved.get(null)).clear();
        SearchActivityV3 search = openSearch();
        View page = tab(search, R.id.insurance_btn, FreeInsuranceListFragment.class).getView();
        // Letter rows head each group; 常用 and 历年出险查询 form the group shown first.
        assertEquals("[常用, 历年出险查询, P, 平安保险, R, 人保车险, T, 太平洋保险]",
                rows((ListView) page.findViewById(R.id.data_list)));
        // A text match shows only the entries, while a letter shows its header with the entries
        // under it; a blank filter brings back the full list.
        filter(page, R.id.insurance_search, "保险", "[平安保险, 太平洋保险]");
        filter(page, R.id.insurance_search, "t", "[T, 太平洋保险]");
        filter(page, R.id.insurance_search, " ",
                "[常用, 历年出险查询, P, 平安保险, R, 人保车险, T, 太平洋保险]");

        // Header rows have no click action, so performClick returns false.
        assertFalse(row(page, 0).performClick());
        assertFalse(row(page, 2).performClick());
        // Row 3 holds a URL, which the web screen opened next must load.
        click(row(page, 3));
        Activity web = open(waitForStarted(search));
        assertEquals("http://insurance.example/pingan",
                shadowOf((WebView) web.findViewById(R.id.free_insurance_web)).getLastLoadedUrl());
        // Row 1 is the history row and opens the insurance search screen.
        click(row(page, 1));
        assertEquals(InsuranceSearchActivity.class.getName(), waitForStarted(search).getComponent().getClassName());
    }

    /** Camera photo through the editor, order and pay screen; unpaid keeps the photo, paid clears it. */
    @Test
    public void insuranceSearchByCameraReachesPay() throws Exception {
        SearchActivityV3 search = openSearch();
        View page = tab(search, R.id.insurance_btn, FreeInsuranceListFragment.class).getView();
        filter(page, R.id.insurance_search, "历年", "[历年出险查询]");
        click(row(page, 0));
        Activity insurance = open(waitForStarted(search));
        click(insurance, R.id.submit_btn);
        // Submitting before any photo is taken is refused with a toast.
        assertEquals(str(R.string.no_driver_photo_error), toast());

        click(insurance, R.id.driver_photo);
        click(popupButton(R.id.take_photo));
        shoot(insurance, started(insurance, MediaStore.ACTION_IMAGE_CAPTURE), 40, 30);
        edit(insurance, started(insurance, EDIT));
        ImageView preview = (ImageView) insurance.findViewById(R.id.preview_photo);
        assertNotNull(bitmap(preview));
        // A new photo empties the preview; its edit cancelled, there is no photo to send.
        click(insurance, R.id.driver_photo);
        click(popupButton(R.id.take_photo));
        shoot(insurance, started(insurance, MediaStore.ACTION_IMAGE_CAPTURE), 40, 30);
        assertNull(bitmap(preview));
        shadowOf(insurance).receiveResult(started(insurance, EDIT), Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.no_driver_photo_error), toastAfter(insurance, R.id.submit_btn));
        click(insurance, R.id.driver_photo);
        click(popupButton(R.id.take_photo));
        shoot(insurance, started(insurance, MediaStore.ACTION_IMAGE_CAPTURE), 40, 30);
        edit(insurance, started(insurance, EDIT));

        click(insurance, R.id.submit_btn);
        Intent pay = started(insurance, PAY);
        String bill = pay.getStringExtra("bill");
        assertTrue(bill, bill.matches("\\{'order_no':'I\\d+',amount:30,.*\\['历年出险查询'\\]\\}\\]\\}"));
        // Leaving the pay screen unpaid keeps the photo for another try.
        answer(insurance, pay);
        assertNotNull(bitmap(preview));

        click(insurance, R.id.submit_btn);
        // The toast depends on the hour, 9 to 17 inclusive: at 17:59 the hour is 17 and the
        // working-time tip is shown, while at 18:00 it is the off-time tip.
        paid(insurance, started(insurance, PAY));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(str(hour >= 9 && hour <= 17 ? R.string.pay_success_insurance_working_time_tips
                : R.string.pay_success_off_time_tips), toast());
        // A paid order clears the photo, so the next submit is refused again.
        assertNull(bitmap(preview));
        click(insurance, R.id.submit_btn);
        assertEquals(str(R.string.no_driver_photo_error), toast());
    }

    /**
     * Gallery photo goes to the editor as a Uri; without a session the upload token fails with a
     * toast. An edited photo over 5 MB is warned of, a token answer without its fields is an
     * error, and answers that come after the screen is left are dropped.
     */
    @Test
    public void insuranceSearchWithoutSessionFails() throws Exception {
        // The controller is kept so the screen can be destroyed later while a request is still
        // pending.
        ActivityController<InsuranceSearchActivity> screen = Robolectric.buildActivity(InsuranceSearchActivity.class).setup();
        Activity insurance = screen.get();
        click(insurance, R.id.driver_photo);
        click(popupButton(R.id.select_photo));
        Intent pick = started(insurance, Intent.ACTION_PICK);
        File photo = writeImage(new File(insurance.getCacheDir(), "driver.png"), 40, 30);
        // The picked gallery photo is returned as a file Uri, which the editor must receive
        // unchanged.
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editing = started(insurance, EDIT);
        edit(insurance, editing);
        assertEquals(Uri.fromFile(photo), editing.getParcelableExtra("image"));

        // Without a session the upload token request fails: an error toast appears, the progress
        // dialog closes and no pay screen is started.
        assertEquals(str(R.string.common_request_error), toastAfter(insurance, R.id.submit_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(drain(insurance, PAY));

        click(insurance, R.id.driver_photo);
        click(popupButton(R.id.take_photo));
        shoot(insurance, started(insurance, MediaStore.ACTION_IMAGE_CAPTURE), 40, 30);
        ShadowToast.reset();
        // editBig leaves an edited file over 5 MB, which triggers the warning toast.
        editBig(insurance, started(insurance, EDIT));
        assertEquals(BIG_PHOTO_WARNING, toast());
        // An answer with result true but no data fields must still end in the request error.
        HttpServer fake = replying("{'result':true}");
        try {
            assertEquals(str(R.string.common_request_error), toastAfter(insurance, R.id.submit_btn));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            serverBack(fake);
            // With a complete token answer the screen is destroyed right after submitting, so the
            // answer arrives after the screen is gone.
            fake = replying("{'result':true,'data':{'token':'t','fileName':'f','uid':'u'}}");
            assertTrue(insurance.findViewById(R.id.submit_btn).performClick());
            screen.pause().stop().destroy();
            // The wait holds until the test server has answered at least once.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return fakeAnswers.get() > 0;
                }
            });
            // About a second of sleeping and idling lets the late callbacks run against the
            // destroyed screen; the test passes if nothing fails there.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            // The original server is restored in finally, even when the test fails.
            serverBack(fake);
        }
    }

    /** Form, price with options, pay screen with the channel flags, paid and free bookings. */
    @Test
    public void bookMasterPaysOrBooks() throws Exception {
        SearchActivityV3 search = openSearch();
        View form = tab(search, R.id.book_btn, BookMasterFragment.class).getView();
        // Both options start unchecked at 150.00; unchecking drive_car takes off 50 and unchecking
        // persion_car takes off 100, so 150 - 50 - 100 = 0.00 with both unchecked.
        assertEquals("150.00", text(form, R.id.price));
        click(form.findViewById(R.id.submit_btn));
        assertEquals(str(R.string.no_manufacturer_error), toast());

        fillBooking(form, "gdfs");
        click(form.findViewById(R.id.drive_car));
        assertEquals("100.00", text(form, R.id.price));
        // The flags are set opposite to the expected values; after submitting, the pay channel
        // catalogue must have reset each one.
        PayActivity.SHOW_CHANNEL_WECHAT = false;
        PayActivity.SHOW_CHANNEL_UPMP = false;
        PayActivity.SHOW_CHANNEL_BFB = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = false;
        click(form.findViewById(R.id.submit_btn));
        Intent pay = started(search, PAY);
        String bill = pay.getStringExtra("bill");
        // The bill's order number starts with A, and the amount is the 100 shown.
        assertTrue(bill, bill.matches("\\{'order_no':'A\\d+',amount:100,.*\\['鉴车订单'\\]\\}\\]\\}"));
        assertTrue(pay.getStringExtra("url").startsWith("https://"));
        assertTrue(PayActivity.SHOW_CHANNEL_WECHAT && PayActivity.SHOW_CHANNEL_UPMP && PayActivity.SHOW_CHANNEL_ALIPAY);
        assertFalse(PayActivity.SHOW_CHANNEL_BFB);
        // Leaving the pay screen unpaid keeps the form as it was filled.
        answer(search, pay);
        assertEquals("宝马", text(form, R.id.manufacturer));
        assertEquals("100.00", text(form, R.id.price));
        click(form.findViewById(R.id.submit_btn));
        // A paid booking shows the success toast and resets the manufacturer, the price and the
        // options.
        paid(search, started(search, PAY));
        assertEquals(str(R.string.book_car_success), toast());
        assertEquals(str(R.string.select_manufacturer), text(form, R.id.manufacturer));
        assertEquals("150.00", text(form, R.id.price));
        assertFalse(((CheckBox) form.findViewById(R.id.drive_car)).isChecked());

        fillBooking(form, "gdfs");
        click(form.findViewById(R.id.drive_car));
        // A booking priced at 0.00 is made directly: the success toast appears, the area resets
        // and no pay screen is started.
        click(form.findViewById(R.id.persion_car));
        assertEquals("0.00", text(form, R.id.price));
        assertEquals(str(R.string.book_car_success), toastAfter(form.findViewById(R.id.submit_btn)));
        assertEquals(str(R.string.select_area), text(form, R.id.area));
        assertNull(drain(search, PAY));
    }

    /** Picks 宝马 and the area found by the given search, and types the address. */
    private static void fillBooking(View form, String areaSearch) throws Exception {
        click(form.findViewById(R.id.manufacturer_row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(android.R.id.content);
        // The manufacturer dialog is filtered down to one entry, and that row is picked.
        filter(root, R.id.manufacturer_search, "宝马", "[宝马]");
        click(row(root, 0));
        click(form.findViewById(R.id.area_row));
        dialog = ShadowDialog.getLatestDialog();
        root = dialog.findViewById(android.R.id.content);
        // The area dialog uses the same search box id as the manufacturer dialog.
        filter(root, R.id.manufacturer_search, areaSearch, "[广东佛山]");
        click(row(root, 0));
        // Picking an area closes the dialog and writes the area to the form.
        assertFalse(dialog.isShowing());
        assertEquals("广东佛山", text(form, R.id.area));
        ((EditText) form.findViewById(R.id.address_text)).setText("佛山市禅城区汾江路1号");
    }

    /** The booking form's checks in order, the optional mobile's rule, each option's price and the history brand. */
    @Test
    public void bookMasterChecksInOrder() throws Exception {
        SearchActivityV3 search = openSearch();
        View form = tab(search, R.id.book_btn, BookMasterFragment.class).getView();
        // Each option click toggles it: 150 → 50 (persion off) → 100 (drive off, persion on) → 150
        // (drive on).
        click(form.findViewById(R.id.persion_car));
        assertEquals("50.00", text(form, R.id.price));
        click(form.findViewById(R.id.drive_car));
        click(form.findViewById(R.id.persion_car));
        assertEquals("100.00", text(form, R.id.price));
        click(form.findViewById(R.id.drive_car));
        assertEquals("150.00", text(form, R.id.price));

        click(form.findViewById(R.id.manufacturer_row));
        View root = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Choosing the history row in the manufacturer dialog opens the insurance search and
        // leaves the manufacturer unset.
        filter(root, R.id.manufacturer_search, "历年", "[历年出险查询]");
        click(row(root, 0));
        assertEquals(InsuranceSearchActivity.class.getName(), waitForStarted(search).getComponent().getClassName());
        assertEquals(str(R.string.select_manufacturer), text(form, R.id.manufacturer));

        click(form.findViewById(R.id.manufacturer_row));
        // The same dialog is shown again, so the root view taken earlier still applies.
        filter(root, R.id.manufacturer_search, "宝马", "[宝马]");
        click(row(root, 0));
        click(form.findViewById(R.id.submit_btn));
        assertEquals(str(R.string.no_area_select_error), toast());
        // A dismiss stops the area dialog's timer; shown again it finds "fs" by pinyin after "s".
        int timers = timers();
        click(form.findViewById(R.id.area_row));
        Dialog areas = ShadowDialog.getLatestDialog();
        // The search for "s" finds nothing; after the dialog is shown again, "fs" finds one area
        // by pinyin.
        search(areas, "s", Arrays.<String>asList());
        dismiss(areas, timers);
        click(form.findViewById(R.id.area_row));
        search(areas, "fs", Arrays.asList("广东佛山"));
        root = areas.findViewById(android.R.id.content);
        filter(root, R.id.manufacturer_search, "g", "[广东佛山]");
        click(row(root, 0));
        click(form.findViewById(R.id.submit_btn));
        assertEquals(str(R.string.address_empty_error), toast());

        ((EditText) form.findViewById(R.id.address_text)).setText("佛山市禅城区");
        // A 10-digit mobile gets the length error, and 11 characters containing a letter get the
        // character error.
        String[][] mobiles = {{"1380013800", str(R.string.mobile_length_error)},
                {"1380013800a", str(R.string.mobile_char_error)}};
        for (String[] mobile : mobiles) {
            ((EditText) form.findViewById(R.id.contact_mobile)).setText(mobile[0]);
            click(form.findViewById(R.id.submit_btn));
            assertEquals(mobile[0], mobile[1], toast());
        }
        ((EditText) form.findViewById(R.id.contact_mobile)).setText("13800138000");
        click(form.findViewById(R.id.submit_btn));
        assertTrue(started(search, PAY).getStringExtra("bill").contains("amount:150,"));
    }

    /** The fourth tab shows the price page. */
    @Test
    public void auditPriceTabShowsItsPage() throws Exception {
        SearchActivityV3 search = openSearch();
        View page = tab(search, R.id.price_btn, AuditPriceFragment.class).getView();
        // The notice is the page's first child.
        TextView notice = (TextView) ((ViewGroup) page).getChildAt(0);
        assertEquals(str(R.string.audit_price_text), notice.getText().toString());
        assertTrue(page.isShown());
    }

    /**
     * The area dialog: letter (no headers), text and pinyin filters (also after a letter), the "其它"
     * group first, a pick; a dismiss stops its timer and a new show searches again.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void areaDialogFilters() throws Exception {
        Activity activity = launch(InsuranceSearchActivity.class);
        final NameValues[] picked = new NameValues[1];
        // The timer count is taken before the dialog exists, for dismiss to compare against.
        int timers = timers();
        AreaDialog dialog = new AreaDialog(activity, new AreaDialog.SelectionListener() {
            @Override
            public void onSelectDone(NameValues item) {
                picked[0] = item;
            }
        });
        dialog.show();
        View root = dialog.findViewById(android.R.id.content);
        filter(root, R.id.manufacturer_search, "B", "[北京]");
        filter(root, R.id.manufacturer_search, "上海", "[上海]");
        search(dialog, "j", Arrays.<String>asList());
        dismiss(dialog, timers);
        dialog.show();
        search(dialog, "zj", Arrays.asList("浙江"));
        filter(root, R.id.manufacturer_search, "guang", "[广东]");
        // An empty filter shows the whole list with the 其它 group first, ahead of the letter
        // groups.
        filter(root, R.id.manufacturer_search, "", "[其它, 全国通用, B, 北京, G, 广东, S, 上海, Z, 浙江]");
        // Row 3 is the first entry under the B header: rows 0 and 1 are 其它 and its entry, and row
        // 2 is B.
        click(row(root, 3));
        assertEquals("北京", picked[0].getName());
        assertFalse(dialog.isShowing());
    }

    /** Catalogue parsing from the saved files: groups, headers, "Letter-url", pay channels missing = false. */
    @Test
    public void cataloguesParseGroupsAndChannels() throws Exception {
        try {
            writeCache("insurances", "{data:[{productId:1,name:'乙保',description:'Z-http://a.example/x-y',"
                    + "price:0},{productId:2,name:'甲查',description:'常用-',price:5},"
                    + "{productId:3,name:'丙保',description:'A-u',price:0}]}");
            Insurances.init();
            List<NameValues> insurances = Insurances.getList();
            // The 常用 group comes first, then the letter groups in order, A before Z.
            assertEquals(Arrays.asList("常用", "甲查", "A", "丙保", "Z", "乙保"), names(insurances));
            assertEquals("http://a.example/x-y", insurances.get(5).getExt());
            assertNull(insurances.get(1).getExt());

            String areas = "{data:[{productId:1,name:'上海',description:'S',price:30},"
                    + "{productId:2,name:'全国',description:'其它',price:30},"
                    + "{productId:3,name:'北京',description:'B',price:30},"
                    + "{productId:4,name:'保定',description:'B',price:9}]}";
            writeCache("areas", areas);
            Areas.init();
            // The 其它 group comes first; both B entries stay in the order they were given, and the
            // price plays no part in it.
            assertEquals(Arrays.asList("其它", "全国", "B", "北京", "保定", "S", "上海"), names(Areas.getList()));
            // an empty reply keeps each list as it is
            writeCache("insurances", "{data:[]}");
            writeCache("areas", "{data:[]}");
            Insurances.init();
            Areas.init();
            assertEquals(6, Insurances.getList().size());
            assertEquals(7, Areas.getList().size());
            // The same data parsed as book areas puts the 其它 group last.
            writeCache("bookareas", areas);
            BookAreas.init();
            assertEquals(Arrays.asList("B", "北京", "保定", "S", "上海", "其它", "全国"), names(BookAreas.getList()));

            // Missing channels read as false, and so does alipay's string 'yes', because it is not
            // a boolean true.
            writeCache("paychannels", "{data:{wx:true,alipay:'yes'}}");
            PayChannel.init();
            Map<String, Boolean> channels = PayChannel.getChannelMap();
            assertEquals("{alipay=false, bfb=false, upacp=false, wx=true}",
                    new TreeMap<String, Boolean>(channels).toString());
        } finally {
            // The server's answers then replace the saved ones, also for the later tests.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Insurances.getList().size() == 8 && Areas.getList().size() == 10
                            && BookAreas.getList().size() == 2 && Boolean.TRUE.equals(PayChannel.getChannelMap().get("upacp"));
                }
            });
        }
        // The server's book areas are a single G group holding 广东佛山.
        assertEquals(Arrays.asList("G", "广东佛山"), names(BookAreas.getList()));
    }
}
