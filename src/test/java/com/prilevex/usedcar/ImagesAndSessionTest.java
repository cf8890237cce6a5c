/*
 * Robolectric tests, run with native graphics, that drive the photo editor, both photo viewers,
 * the cookie-keeping HTTP stack and the image loader through real views, synthetic touches and
 * image files on disk. Screens are reached through the inherited launch, open and click helpers,
 * and remote photos come from the inherited test server. The image loader delivers its results
 * late, so waitForImages and latestToast move the main looper's clock in 100 ms steps between
 * polls. stroke, finger and touch build MotionEvents at computed coordinates, and the saved files
 * are decoded afterwards to check the edits pixel by pixel. The cookie test runs its own
 * HttpServer and records the headers of the latest request it received.
 */
package com.prilevex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.android.volley.toolbox.StringRequest;
import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.activity.MyDataActivity;
import com.prilevex.usedcar.activity.OrderDetailActivity;
import com.prilevex.usedcar.activity.PhotoPreviewActivity;
import com.prilevex.usedcar.bean.QueryOrder;
import com.prilevex.usedcar.remote.HttpClient;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.fenteno.common.photo.adapter.ImageGridListViewAdapter;
import org.fenteno.common.photo.adapter.ImageGridListViewEditAdapter;
import org.fenteno.common.photo.bean.PhotoItem;
import org.fenteno.common.util.CommonImageLoader;
import org.fenteno.common.util.HurlWithCookieStatck;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

/**
 * Edit image, the photo viewers, the kept session and the image loader.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAndSessionTest extends AppHarness {

    /** From the insurance search: camera photo, pen, clear, undo, save; then the preview popup. */
    @Test
    public void editCameraPhotoAndPreviewIt() throws Exception {
        Activity search = launch(InsuranceSearchActivity.class);
        click(search, R.id.driver_photo);
        click(popupButton(R.id.take_photo));
        // shoot answers the camera request with a 200 by 100 picture; the editor request that this
        // triggers is read from the queue next.
        shoot(search, shadowOf(search).getNextStartedActivityForResult().intent, 200, 100);

        Intent editIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        // The editor writes its result to this path; the bitmap decoded from it further down is
        // what the pixel checks inspect.
        String path = editIntent.getStringExtra("path");
        Activity edit = open(editIntent);
        View view = edit.findViewById(R.id.edit_image_view);
        // Drawing before the image has arrived is ignored.
        assertFalse(stroke(view, 50));
        // Once the clock moves a second the image has arrived, so from here on strokes are taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Clear wipes this stroke at row 80, so the check at row 80 below expects only the image's
        // own colour there.
        stroke(view, 80);
        click(edit, R.id.clear);
        click(edit, R.id.pen);
        Dialog pen = ShadowDialog.getLatestDialog();
        // A finger taps the red swatch and drags the width bar two thirds along.
        View swatch = ((LinearLayout) pen.findViewById(R.id.paint_colors)).getChildAt(1);
        finger(swatch, swatch.getWidth() / 2);
        SeekBar bar = (SeekBar) pen.findViewById(R.id.paint_width);
        // Track length is the bar's width minus both paddings; the drag starts at the track's left
        // end and ends two thirds along it, where the bar must read 19.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        finger(bar, bar.getPaddingLeft(), bar.getPaddingLeft() + track * 2 / 3);
        assertEquals(19, bar.getProgress());
        // The wide red pen's stroke at row 20 is the only one meant to survive into the saved
        // file.
        assertTrue(stroke(view, 20));
        stroke(view, 50);
        // Undo removes only the last stroke, the one at row 50, and leaves the row 20 stroke in
        // place.
        click(edit, R.id.undo);
        click(edit, R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        FileInputStream in = new FileInputStream(path);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // x takes the values 20, 60, 100, 140 and 180, each inside the 10 to 190 span that every
        // stroke covers.
        for (int x = 20; x <= 180; x += 40) {
            // 4 px off the red stroke's middle: only the wide pen reaches there.
            int red = saved.getPixel(x, 24);
            assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 80 && Color.blue(red) < 80);
            // Rows 50 and 80 keep the image's colour because undo and clear removed the strokes
            // drawn there.
            assertTrue(Color.blue(saved.getPixel(x, 50)) > 230);
            assertTrue(Color.blue(saved.getPixel(x, 80)) > 230);
        }

        // Handing the editor's OK back to the search screen makes it show the saved file in its
        // preview.
        shadowOf(search).receiveResult(editIntent, Activity.RESULT_OK, null);
        ImageView preview = (ImageView) search.findViewById(R.id.preview_photo);
        assertEquals(200, bitmap(preview).getWidth());
        click(preview);
        // Tapping the preview opens a popup with the full 200 by 100 image, and tapping the
        // popup's content closes it again.
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(100, bitmap((ImageView) popup.getContentView()).getHeight());
        click(popup.getContentView());
        assertFalse(popup.isShowing());
    }

    /** A gallery photo reaches the editor as a content Uri; saving without drawing keeps it whole. */
    @Test
    public void editGalleryPhoto() throws Exception {
        Activity search = launch(InsuranceSearchActivity.class);
        click(search, R.id.driver_photo);
        click(popupButton(R.id.select_photo));
        // A 60 by 90 file is streamed through pick, which returns the content Uri that the editor
        // must receive.
        File source = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png"), 60, 90);
        Uri uri = pick(search, shadowOf(search).getNextStartedActivityForResult().intent, new FileInputStream(source));

        Intent editIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(uri, editIntent.getParcelableExtra("image"));
        Activity edit = open(editIntent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Saving with no strokes drawn must keep the picture at its original 60 by 90.
        click(edit, R.id.save);
        Bitmap saved = BitmapFactory.decodeFile(editIntent.getStringExtra("path"));
        assertEquals(60, saved.getWidth());
        assertEquals(90, saved.getHeight());
    }

    /** The zoom viewer over a local path and a server URL, and the single preview. */
    @Test
    public void photoViewers() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        writeImage(local, 30, 20);
        // The server URL comes first and the local file second; selectPosition 1 selects the local
        // file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoZoomViewActivity.class)
                .putExtra("images", new String[]{server.baseUrl() + "photo/sample-vin.png", local.getPath()})
                .putExtra("selectPosition", 1);
        // The pager is the first child of the activity's content frame.
        ViewGroup pager = (ViewGroup) ((ViewGroup) launch(MultiPhotoZoomViewActivity.class, intent)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        ImageView first = (ImageView) pager.getChildAt(0);
        ImageView second = (ImageView) pager.getChildAt(1);
        waitForImages(first, second);
        // Pages are added current one first.
        assertEquals(30, bitmap(first).getWidth());
        // The second page holds the server photo, 64 pixels wide, so its width tells the two pages
        // apart.
        assertEquals(64, bitmap(second).getWidth());

        ImageView photo = (ImageView) launch(PhotoPreviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "photo/sample-result.png")).findViewById(R.id.preview_photo);
        waitForImages(photo);
        assertEquals(64, bitmap(photo).getHeight());
        ShadowToast.reset();
        // A photo the server lacks ends in a failure toast, which latestToast waits for while
        // moving the clock.
        launch(PhotoPreviewActivity.class, new Intent().putExtra("url", server.baseUrl() + "photo/none.png"));
        assertEquals("加载图片失败。", latestToast());
    }

    /** The signed-in session survives an app restart, and clearCookies ends it. */
    @Test
    public void sessionKeptAcrossRestart() throws Exception {
        signIn();
        // Running onCreate again stands in for a new start; the data screen can still load only if
        // the session's cookies outlived it.
        restart();
        Activity data = launch(MyDataActivity.class);
        waitUntil(showing(data.findViewById(R.id.mobile_text), MOBILE));
        assertEquals("2", text(data, R.id.maintenace_num));

        // A new stack over the same application clears the stored cookies, so after the next
        // restart loading the user data fails.
        new HurlWithCookieStatck(RuntimeEnvironment.getApplication(), HttpClient.TOKEN_HEADER).clearCookies();
        restart();
        ShadowToast.reset();
        launch(MyDataActivity.class);
        assertEquals(str(R.string.load_user_data_error), waitForToast());
    }

    /** A response's cookie replaces only the one of its name, and clearCookies also drops the token. */
    @Test
    public void cookiesKeptByNameAndCleared() throws Exception {
        // The array holds the headers of the most recent request, overwritten on every call.
        final Headers[] sent = new Headers[1];
        // Port 0 binds a free port, which is read back when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sent[0] = exchange.getRequestHeaders();
                // The query is the cookie to set, sent with the token header.
                String cookie = exchange.getRequestURI().getQuery();
                if (cookie != null) {
                    // Path=/ makes the cookie apply to every path on this host.
                    exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
                    exchange.getResponseHeaders().add(HttpClient.TOKEN_HEADER, "t1");
                }
                // A length of -1 sends the response with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        HurlWithCookieStatck stack = new HurlWithCookieStatck(RuntimeEnvironment.getApplication(), HttpClient.TOKEN_HEADER);
        try {
            // With the empty query the URL has no query part, so the last request sets nothing and
            // only shows what the stack sends; theme=light has replaced theme=dark by then.
            for (String query : new String[]{"?JSESSIONID=1", "?theme=dark", "?theme=light", ""}) {
                stack.performRequest(new StringRequest(url + query, null, null), new HashMap<String, String>());
            }
            // The cookie header carries the replacing theme cookie first, followed by JSESSIONID.
            assertEquals("theme=light;JSESSIONID=1", sent[0].getFirst("Cookie"));
            assertEquals("t1", sent[0].getFirst(HttpClient.TOKEN_HEADER));
            // After clearCookies the next request carries neither the cookie nor the token header.
            stack.clearCookies();
            stack.performRequest(new StringRequest(url, null, null), new HashMap<String, String>());
            assertNull(sent[0].getFirst("Cookie"));
            assertNull(sent[0].getFirst(HttpClient.TOKEN_HEADER));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            http.stop(0);
        }
    }

    /**
     * An order's result photos load from the server into the grid and a cell opens the viewer
     * there; the edit grid's add cell; local thumbnails.
     */
    @Test
    public void orderPhotosInGrid() throws Exception {
        QueryOrder order = new QueryOrder();
        order.setVendor("宝马");
        order.setVin("A12345");
        order.setSummary("按时保养");
        order.setVinUrl(server.baseUrl() + "photo/sample-vin.png");
        // The result URLs are comma separated, so the grid must hold two cells.
        order.setResultUrl(server.baseUrl() + "photo/sample-result.png," + server.baseUrl() + "photo/sample-vin.png");
        Activity detail = launch(OrderDetailActivity.class, new Intent().putExtra("selectedOrder", order));
        ViewGroup grid = (ViewGroup) detail.findViewById(R.id.grid_gallery);
        assertEquals(2, grid.getChildCount());
        waitForImages(cell(grid, 0), cell(grid, 1));
        // The two server photos are 48 and 64 pixels wide, which confirms the cells keep the order
        // of the URL list.
        assertEquals(48, bitmap(cell(grid, 0)).getWidth());
        assertEquals(64, bitmap(cell(grid, 1)).getWidth());
        // Tapping cell 1 opens the viewer with both URLs and that position selected.
        click(cell(grid, 1));
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("selectPosition", -1));
        assertEquals(2, viewer.getStringArrayExtra("images").length);

        // The edit grid (no screen uses it yet) adds a cell after the photos that reports no item.
        ImageGridListViewEditAdapter editAdapter = new ImageGridListViewEditAdapter(detail);
        // One photo item gives a count of two, the photo plus the add cell; the add cell reports a
        // null item at position 1.
        editAdapter.getItems().add(new PhotoItem());
        final Object[] clicked = new Object[2];
        editAdapter.setImageEventListener(new ImageGridListViewAdapter.ImageEventListener() {
            @Override
            public void onPhotoClick(PhotoItem item, int position) {
                clicked[0] = item;
                clicked[1] = position;
            }
        });
        assertEquals(2, editAdapter.getCount());
        click(editAdapter.getView(1, null, grid));
        assertEquals(null, clicked[0]);
        assertEquals(1, clicked[1]);

        // Local photos get 180x180 thumbnails, decoded once.

        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        writeImage(big, 400, 300);
        // A 400 by 300 file is scaled to a 180 by 180 thumbnail, and the identity check proves the
        // second call reuses the cached bitmap.
        Bitmap thumb = CommonImageLoader.getThumbBitmapWithCache(big.getPath());
        assertEquals(180, thumb.getWidth());
        assertEquals(180, thumb.getHeight());
        assertTrue(thumb == CommonImageLoader.getThumbBitmapWithCache(big.getPath()));
    }

    /** Runs the Application's onCreate again, as a new start would: HttpClient gets a new HurlWithCookieStatck. */
    private static void restart() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Waits for the views' bitmaps; the image loader hands its answers over 100 ms late. */
    private static void waitForImages(final ImageView... views) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock 100 ms before checking, so answers that arrive late
                // are delivered during the wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (ImageView view : views) {
                    if (bitmap(view) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits for a toast shown since the last reset, moving the clock for the image loader's 100 ms delivery. */
    private static String latestToast() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private static ImageView cell(ViewGroup grid, int position) {
        // Each grid child is a cell layout holding the remote image view.
        return (ImageView) grid.getChildAt(position).findViewById(R.id.remote_image_view);
    }

    /** Draws across a 200x100 image shown whole and centred, at image row y; true if the view took it. */
    private static boolean stroke(View view, int y) {
        // The image is fitted whole and centred; for a 400 by 300 view, scale = min(2, 3) = 2,
        // left = 0 and top = 50 + 2y, so row 50 lands at y = 150.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 100 * scale) / 2 + y * scale;
        // Only the DOWN result is returned, because whether the view accepts DOWN decides whether
        // it takes the rest of the gesture.
        boolean taken = touch(view, MotionEvent.ACTION_DOWN, left + 10 * scale, top);
        touch(view, MotionEvent.ACTION_MOVE, left + 100 * scale, top);
        touch(view, MotionEvent.ACTION_UP, left + 190 * scale, top);
        return taken;
    }

    /** A finger down on the view at the first x (halfway down it), moved through the others, lifted. */
    private static void finger(View view, int... xs) {
        int[] at = new int[2];
        // The events go to the root view in window coordinates, so the hierarchy routes them the
        // way it would route a real finger.
        view.getLocationInWindow(at);
        int y = at[1] + view.getHeight() / 2;
        // With a single x the finger taps the view at that point; with several it drags from the
        // first to the last.
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0] + xs[0], y);
        for (int x : xs) {
            touch(view.getRootView(), MotionEvent.ACTION_MOVE, at[0] + x, y);
        }
        touch(view.getRootView(), MotionEvent.ACTION_UP, at[0] + xs[xs.length - 1], y);
        // Idling runs the main looper so listeners fired by the gesture have finished before the
        // caller checks.
        idle();
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Both times and the meta state are 0; the view acts on the action and the coordinates.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
