/*
 * Shows a black-backed pager of zoomable photos, built in code rather than from a layout. onCreate
 * reads the image array and start position from the intent, and the inner adapter reads that same
 * array field to create one photo view per page on demand and remove it when the pager drops it.
 * Remote images fill their page when the loader answers. Local files are loaded synchronously
 * while the page is built.
 */
package uk.co.senab.photoview.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.CommonImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable pages over the "images" extra, opened at "selectPosition" (0 when absent). Values
 * starting with "http" are loaded through the shared image loader, all others as local paths.
 */
public class MultiPhotoZoomViewActivity extends Activity {

    private String[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: getCount reads its length.
        images = getIntent().getStringArrayExtra("images");
        int selectPosition = getIntent().getIntExtra("selectPosition", 0);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PhotoPagerAdapter());
        // The adapter is set first because the pager ignores a position while it has no adapter; a
        // position past the end goes to the last page.
        pager.setCurrentItem(selectPosition);
        setContentView(pager);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            String image = images[position];
            // "https" values match this prefix too.
            if (image.startsWith("http")) {
                CommonImageLoader.getInstance().get(image, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // An immediate answer without a bitmap only means the request has started.
                        if (response.getBitmap() != null) {
                            photoView.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each page that fails shows its own toast, and its view stays empty.
                        Toast.makeText(MultiPhotoZoomViewActivity.this, "加载图片失败。", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                photoView.setImageBitmap(BitmapUtil.loadBitmap(image));
            }
            // The page is added to the container before it is returned, and the view itself is the
            // key that isViewFromObject compares by identity.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
