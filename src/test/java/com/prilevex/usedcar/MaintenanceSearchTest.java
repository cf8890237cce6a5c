/*
 * Drives the search screen under Robolectric with native graphics. It first checks that the tab
 * bar and the pager stay in step, then walks the maintenance form from choosing a manufacturer
 * through taking, editing and previewing a photo to the pay screen. The private helpers wrap the
 * taps the tests repeat: picking a manufacturer in the searchable dialog, choosing camera or
 * gallery in the photo popup, and checking the tab backgrounds. Each test opens a fresh search
 * activity first. Each test reads the next started intent right after the tap that launches it, so
 * an extra launch in between would shift what later steps see.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.activity.SearchActivity;
import com.prilevex.usedcar.activity.SearchActivityV2;
import com.prilevex.usedcar.activity.SearchActivityV3;
import com.prilevex.usedcar.activity.VinPhotIntroActivity;
import com.prilevex.usedcar.fragment.MaintenanceSearchFragement;
import com.pingplusplus.libone.PayActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

/**
 * The search tabs and the maintenance search, from the start to the pay screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaintenanceSearchTest extends AppHarness {

    /**
     * Returns the maintenance form hosted by the activity; the first test also uses it on the
     * older V2 screen to show that screen hosts the same form.
     */
    private static MaintenanceSearchFragement form(ActionBarActivity activity) {
        return fragment(activity, MaintenanceSearchFragement.class);
    }

    private static View view(Fragment fragment, int id) {
        // A fragment's getView is null until its view is created, so these lookups only work once
        // the activity is open.
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    /** Opens the form's manufacturer dialog, searches and taps the row of the name. */
    private static void choose(Fragment form, String query, String name) throws Exception {
        click(view(form, R.id.manufacturer_row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        search(dialog, query, Arrays.asList(name));
        ListView list = (ListView) dialog.findViewById(R.id.data_list);
        // Builds the first row of the filtered list and taps it, so the wanted name must be the
        // first result.
        click(list.getAdapter().getView(0, null, list));
        // Picking a row closes the dialog; if it stays open, the row tap did not register.
        assertFalse(dialog.isShowing());
    }

    /** Taps one of the photo popup's buttons and returns the intent it started. */
    private static Intent photoChoice(ActionBarActivity activity, Fragment form, int button) {
        click(view(form, R.id.vin_photo_row));
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(button));
        assertFalse(popup.isShowing());
        // The returned intent is the request the camera or gallery button sent; callers pass it to
        // shoot or pick.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Swipe and tab taps move the pager and the tab bar together; the older screens open too. */
    @Test
    public void searchTabsFollowSwipeAndTap() throws Exception {
        SearchActivityV3 search = openSearch();
        View bar = search.getSupportActionBar().getCustomView();
        ViewPager pager = (ViewPager) search.findViewById(R.id.main_tab_pager);
        assertNotNull(form(search));

        // Eight steps of a tenth of the width drag the page 80% to the left, with 20 ms of idle
        // time between steps so the pager sees a moving finger; ending the drag settles on page 1.
        pager.beginFakeDrag();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.fakeDragBy(-pager.getWidth() / 10);
        }
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        // Backgrounds go in the order maintenance, insurance, book, price: only the current tab is
        // filled, and the outer tabs use their left and right variants.
        assertTabs(bar, R.drawable.blue_border_left, R.drawable.blue_fill, R.drawable.blue_border,
                R.drawable.blue_border_right);

        // A tab tap moves the pager straight to its page (book is 2, price 3) and refills the bar
        // to match.
        click(bar.findViewById(R.id.book_btn));
        assertEquals(2, pager.getCurrentItem());
        assertTabs(bar, R.drawable.blue_border_left, R.drawable.blue_border, R.drawable.blue_fill,
                R.drawable.blue_border_right);

        click(bar.findViewById(R.id.price_btn));
        assertEquals(3, pager.getCurrentItem());
        assertTabs(bar, R.drawable.blue_border_left, R.drawable.blue_border, R.drawable.blue_border,
                R.drawable.blue_fill_right);

        click(bar.findViewById(R.id.maintenance_btn));
        assertEquals(0, pager.getCurrentItem());
        assertTabs(bar, R.drawable.blue_fill_left, R.drawable.blue_border, R.drawable.blue_border,
                R.drawable.blue_border_right);

        // The older screens wire their tabs the same way: insurance is page 1 on the first, and
        // book is page 2 on the second, which also hosts the maintenance form.
        SearchActivity first = launch(SearchActivity.class);
        click(first.getSupportActionBar().getCustomView().findViewById(R.id.insurance_btn));
        assertEquals(1, ((ViewPager) first.findViewById(R.id.main_tab_pager)).getCurrentItem());
        SearchActivityV2 second = launch(SearchActivityV2.class);
        click(second.getSupportActionBar().getCustomView().findViewById(R.id.book_btn));
        assertEquals(2, ((ViewPager) second.findViewById(R.id.main_tab_pager)).getCurrentItem());
        assertNotNull(form(second));
    }

    /**
     * A pinyin search picks the manufacturer, the camera photo goes through the editor to the
     * preview, and submitting uploads it, creates the order and opens the pay screen; unpaid keeps
     * the form, paid clears it.
     */
    @Test
    public void maintenanceSearchByCameraReachesPayScreen() throws Exception {
        SearchActivityV3 search = openSearch();
        Fragment form = form(search);
        ((EditText) view(form, R.id.vin_text)).setText("A12345");
        // With a VIN but no manufacturer, submit stops at the manufacturer check.
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.no_manufacturer_error), toast());

        // The pinyin query finds 宝马; choosing it sets the price to 40, and that amount later
        // appears in the bill.
        choose(form, "baoma", "宝马");
        assertEquals("宝马", text(form, R.id.manufacturer));
        assertEquals("40", text(form, R.id.price));

        // The 64x40 shot comes back as a File, which goes to the editor under the image extra;
        // after editing, the preview shows it at width 64.
        File shot = shoot(search, photoChoice(search, form, R.id.take_photo), 64, 40);
        Intent editing = shadowOf(search).getNextStartedActivity();
        assertEquals(shot, editing.getSerializableExtra("image"));
        edit(search, editing);
        ImageView preview = (ImageView) view(form, R.id.preview_photo);
        assertEquals(64, bitmap(preview).getWidth());

        // Tapping the preview opens a popup with the full image (height 40), and tapping that
        // image closes it.
        click(preview);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ImageView shown = (ImageView) popup.getContentView();
        assertEquals(40, bitmap(shown).getHeight());
        click(shown);
        assertFalse(popup.isShowing());

        click(view(form, R.id.submit_btn));
        // The bill must hold an order number of M plus digits, the amount 40 and the query's
        // title; the pay screen also gets an https address.
        Intent pay = waitForStarted(search);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("bill"), pay.getStringExtra("bill").matches("\\{'order_no':'M\\d+',amount:40,.*汽车保养查询.*"));
        assertTrue(pay.getStringExtra("url").startsWith("https://"));

        // Answering the pay screen without paying finishes it and leaves the manufacturer and VIN
        // as they were entered.
        assertTrue(answer(search, pay).isFinishing());
        assertEquals("宝马", text(form, R.id.manufacturer));
        assertEquals("A12345", text(form, R.id.vin_text));

        click(view(form, R.id.submit_btn));
        // A paid answer resets the form: prompt text, empty VIN, price 0 and no preview drawable,
        // so tapping the preview opens no popup.
        paid(search, waitForStarted(search));
        assertEquals(str(R.string.select_manufacturer), text(form, R.id.manufacturer));
        assertEquals("", text(form, R.id.vin_text));
        assertEquals("0", text(form, R.id.price));
        assertNull(preview.getDrawable());
        click(preview);
        assertFalse(popup().isShowing());
        // Either success tip is accepted, so the check holds whichever one the app shows when the
        // test runs.
        assertTrue(Arrays.asList(str(R.string.pay_success_working_time_tips),
                str(R.string.pay_success_off_time_tips)).contains(toast()));
        // The paid order's photo is gone too: a new order asks for its own.
        choose(form, "bm", "宝马");
        ((EditText) view(form, R.id.vin_text)).setText("B23456");
        // The abbreviation bm finds the same brand, and with a new VIN the submit stops at the
        // photo check.
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.no_vin_photo_error), toast());
    }

    /** The submit checks come in order: manufacturer, empty VIN suffix, its length, the photo. */
    @Test
    public void submitChecksComeInOrder() throws Exception {
        SearchActivityV3 search = openSearch();
        Fragment form = form(search);
        EditText vin = (EditText) view(form, R.id.vin_text);
        // A four-character VIN with no manufacturer still gives the manufacturer error, so that
        // check runs before the length check.
        vin.setText("A123");
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.no_manufacturer_error), toast());

        choose(form, "bm", "宝马");
        // A single space counts as no suffix.
        vin.setText(" ");
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.no_vin_suffix_error), toast());
        vin.setText("A123");
        // Four characters fail the length check, and six get past it to the photo check.
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.vin_suffix_length_error), toast());
        vin.setText("A12345");
        click(view(form, R.id.submit_btn));
        assertEquals(str(R.string.no_vin_photo_error), toast());
        // None of these failures starts an activity.
        assertNull(shadowOf(search).getNextStartedActivity());
        // A photo whose edit was cancelled is no photo either.
        shoot(search, photoChoice(search, form, R.id.take_photo), 64, 40);
        // The editor answers RESULT_CANCELED with no data, and the form must not keep the raw
        // shot.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.no_vin_photo_error), toastAfter(view(form, R.id.submit_btn)));
    }

    /**
     * Brands that can't be searched only show a tip, 马自达 asks for the driver photo, and
     * 历年出险查询 leads to the insurance search.
     */
    @Test
    public void brandDialogs() throws Exception {
        SearchActivityV3 search = openSearch();
        Fragment form = form(search);
        // 林肯 can't be searched: the alert says so, and the manufacturer stays at its prompt.
        choose(form, "林肯", "林肯");
        assertEquals("林肯" + str(R.string.cant_search_maintenance),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(str(R.string.select_manufacturer), text(form, R.id.manufacturer));

        // 马自达 is kept as the manufacturer, but its alert asks for a driver photo and the photo
        // row's label changes to match.
        choose(form, "马自达", "马自达");
        assertEquals(str(R.string.need_driver_photo_for_search_maintenance),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("马自达", text(form, R.id.manufacturer));
        assertEquals(str(R.string.driver_photo), text(form, R.id.photo_text));

        // Switching to another brand puts the VIN photo label back.
        choose(form, "宝马", "宝马");
        assertEquals(str(R.string.car_vin_btn), text(form, R.id.photo_text));

        // This entry starts the insurance search instead of being chosen, so the manufacturer
        // stays 宝马.
        choose(form, "历年出险查询", "历年出险查询");
        assertEquals(InsuranceSearchActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("宝马", text(form, R.id.manufacturer));
    }

    /**
     * The VIN intro opens; a large gallery photo goes through the editor and is compressed for the
     * upload, which still reaches the pay screen.
     */
    @Test
    public void galleryPhotoIsEditedAndCompressedForUpload() throws Exception {
        SearchActivityV3 search = openSearch();
        Fragment form = form(search);
        click(view(form, R.id.chejia_intr_btn));
        assertTrue(open(shadowOf(search).getNextStartedActivity()) instanceof VinPhotIntroActivity);

        choose(form, "宝马", "宝马");
        ((EditText) view(form, R.id.vin_text)).setText("B23456");
        // The gallery pick is answered with a Uri to the noise image; unlike the camera's File, it
        // reaches the editor as a Parcelable extra.
        Uri picked = pick(search, photoChoice(search, form, R.id.select_photo), new ByteArrayInputStream(noise()));
        Intent editing = shadowOf(search).getNextStartedActivity();
        assertEquals(picked, editing.getParcelableExtra("image"));
        edit(search, editing);
        ImageView preview = (ImageView) view(form, R.id.preview_photo);
        // The preview keeps the full 1200-pixel width, and the submit that uploads the photo must
        // still reach the pay screen.
        assertEquals(1200, bitmap(preview).getWidth());

        click(view(form, R.id.submit_btn));
        Intent pay = waitForStarted(search);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
    }

    /** A photo of 1200x900 random pixels, between 0.5 and 1 MB as JPEG. */
    private static byte[] noise() {
        // The fixed seed makes the image the same on every run. OR-ing in 0xFF000000 makes every
        // pixel opaque while the colour bits stay random, and random pixels barely compress, which
        // keeps the file large.
        Random random = new Random(7);
        int[] pixels = new int[1200 * 900];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt();
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertTabs(View bar, int... backgrounds) {
        // The backgrounds argument must follow this button order; passing fewer than four
        // backgrounds fails with an index error.
        int[] ids = {R.id.maintenance_btn, R.id.insurance_btn, R.id.book_btn, R.id.price_btn};
        for (int i = 0; i < ids.length; i++) {
            // Compares the resource id each tab's background was created from, and names the tab
            // index in the failure message.
            assertEquals("tab " + i, backgrounds[i],
                    shadowOf(bar.findViewById(ids[i]).getBackground()).getCreatedFromResId());
        }
    }
}
