/*
 * Shows one insurance order: its area, its result photos, an optional driver photo and a summary.
 * The order comes from the "selectedOrder" intent extra, or from saved state under the same key,
 * and onSaveInstanceState writes it back. The result photos are a comma-separated URL list. One
 * URL fills a single image view and several fill a grid, and any photo opens a full-screen zoom
 * viewer.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.bean.InsuranceOrder;

import java.util.List;

import org.fenteno.common.photo.adapter.ImageGridListViewAdapter;
import org.fenteno.common.photo.bean.PhotoItem;
import org.fenteno.common.util.CommonImageLoader;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class InsuranceOrderDetailActivity extends UmengBaseActivity {
    @InjectView(R.id.area_text) TextView areaText;

    @InjectView(R.id.view_switcher) ViewSwitcher viewSwitcher;

    @InjectView(R.id.img_single) NetworkImageView singleImageView;

    @InjectView(R.id.grid_gallery) GridView gridView;

    private ImageGridListViewAdapter adapter;

    @InjectView(R.id.driver_photo) NetworkImageView driverImageView;

    @InjectView(R.id.summary) TextView summarayText;

    /**
     * The order being shown; it is kept so onSaveInstanceState can store it.
     */
    private InsuranceOrder item;

    /**
     * Result photo URLs split from the order. The grid and single-image click handlers read this
     * field so the viewer gets the whole list.
     */
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_insurance_order_detail);
        ButterKnife.inject(this);
        item = (InsuranceOrder) getIntent().getSerializableExtra("selectedOrder");
        // Saved state is read only when the intent carries no order.
        if ((item == null) && (savedInstanceState != null)) {
            item = (InsuranceOrder) savedInstanceState.getSerializable("selectedOrder");
        }
        areaText.setText(item.getArea());
        adapter = new ImageGridListViewAdapter(this);
        adapter.setImageEventListener(new ImageGridListViewAdapter.ImageEventListener() {
            @Override
            public void onPhotoClick(PhotoItem item, int position) {
                Intent intent = new Intent(InsuranceOrderDetailActivity.this,
                        MultiPhotoZoomViewActivity.class);
                intent.putExtra("images", urls);
                intent.putExtra("selectPosition", position);
                startActivity(intent);
            }
        });
        gridView.setAdapter(adapter);
        String content = item.getResultUrl();
        if (content != null) {
            // For example, "a.jpg,b.jpg" gives two URLs and the grid branch, while "a.jpg" gives
            // one and the single-image branch. An empty string splits into one empty element, so
            // it also takes the single-image branch.
            urls = content.split(",");
            if (urls.length == 1) {
                // Child 1 of the switcher is taken as the single-image view and child 0 as the
                // grid.
                viewSwitcher.setDisplayedChild(1);
                singleImageView.setImageUrl(urls[0], CommonImageLoader.getInstance());
                singleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InsuranceOrderDetailActivity.this,
                                MultiPhotoZoomViewActivity.class);
                        intent.putExtra("images", urls);
                        startActivity(intent);
                    }
                });
            } else if (urls.length > 1) {
                viewSwitcher.setDisplayedChild(0);
                // URLs are added straight to the adapter's own list, so notifyDataSetChanged must
                // follow for the grid to show them.
                List<PhotoItem> items = adapter.getItems();
                for (String url : urls) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setRemotePath(url);
                    items.add(photoItem);
                }
                viewSwitcher.setDisplayedChild(0);
                adapter.notifyDataSetChanged();
            }
        }
        content = item.getDriverUrl();
        // The driver photo is loaded only for a non-blank URL that is not the literal text "null"
        // in any case. Otherwise the view keeps its default image and gets no click handler.
        if ((content != null) && (content.trim().length() > 0)
                && (!content.equalsIgnoreCase("null"))) {
            // Copied into a final local so the click listener can capture it.
            final String driverUrl = content;
            driverImageView.setImageUrl(content, CommonImageLoader.getInstance());
            driverImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InsuranceOrderDetailActivity.this,
                            MultiPhotoZoomViewActivity.class);
                    intent.putExtra("images", new String[] {
                        driverUrl
                    });
                    startActivity(intent);
                }
            });
        }
        summarayText.setText(item.getSummary());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key onCreate falls back to, so a recreated screen can restore the
        // order.
        outState.putSerializable("selectedOrder", item);
        super.onSaveInstanceState(outState);
    }
}
