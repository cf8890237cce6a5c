/*
 * Displays one QueryOrder, read from the "selectedOrder" intent extra or, failing that, from saved
 * state under the same key. It shows the vendor, VIN text, summary and VIN photo. resultUrl is a
 * comma-separated list of image URLs. A single URL is shown in switcher child 1 as one image;
 * several fill the grid in child 0. Tapping any photo opens MultiPhotoZoomViewActivity with the
 * relevant URLs.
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
import com.prilevex.usedcar.bean.QueryOrder;

import java.util.List;

import org.fenteno.common.photo.adapter.ImageGridListViewAdapter;
import org.fenteno.common.photo.bean.PhotoItem;
import org.fenteno.common.util.CommonImageLoader;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class OrderDetailActivity extends UmengBaseActivity {
	@InjectView(R.id.manufacturer)
	TextView manufacturerView;
	@InjectView(R.id.vin_text)
	TextView vinView;
	@InjectView(R.id.vin_photo)
	NetworkImageView vinImageView;
	@InjectView(R.id.view_switcher)
	ViewSwitcher viewSwitcher;
	@InjectView(R.id.img_single)
	NetworkImageView singleImageView;
	@InjectView(R.id.grid_gallery)
	GridView gridView;
	@InjectView(R.id.advice_content)
	TextView adviceContent;
	@InjectView(R.id.photo_tips)
	TextView photoTips;
	
	private QueryOrder item;
	private ImageGridListViewAdapter adapter;
	/**
	 * Holds the split result URLs; the photo click listeners read this field when tapped, not when
	 * created.
	 */
	private String urls[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_order_detail);
		ButterKnife.inject(this);
		
		// The intent extra wins; saved state is consulted only when the extra is absent.
		item = (QueryOrder) getIntent().getSerializableExtra("selectedOrder");
		if (item == null && savedInstanceState != null) {
			item = (QueryOrder) savedInstanceState.getSerializable("selectedOrder");
		}
		
		adapter = new ImageGridListViewAdapter(this);
		adapter.setImageEventListener(new ImageGridListViewAdapter.ImageEventListener() {
			
			// Passes the whole urls array plus the tapped index as "selectPosition". Grid items
			// are added in urls order, so position n matches urls[n].
			@Override
			public void onPhotoClick(PhotoItem photoItem, int position) {
				Intent intent = new Intent(OrderDetailActivity.this, MultiPhotoZoomViewActivity.class);
				intent.putExtra("images", urls);
				intent.putExtra("selectPosition", position);
				startActivity(intent);
			}
		});
		gridView.setAdapter(adapter);
		
		String manufacturer = item.getVendor();
		// The vendor is checked against three fixed strings, the first by substring and the other
		// two by exact match. A match replaces the photo tip text with the driver_photo string.
		if (manufacturer.contains("马自达") || manufacturer.equals("菲亚特") || manufacturer.equals("斯柯达")) {
			photoTips.setText(getString(R.string.driver_photo));
		}
		manufacturerView.setText(manufacturer);
		vinView.setText(item.getVin());
		adviceContent.setText(item.getSummary());
		vinImageView.setImageUrl(item.getVinUrl(), CommonImageLoader.getInstance());
		vinImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = item.getVinUrl();
				// Taps on the VIN photo do nothing when its URL is null or blank.
				if (url != null && url.trim().length() > 0) {
					Intent intent = new Intent(OrderDetailActivity.this, MultiPhotoZoomViewActivity.class);
					intent.putExtra("images", new String[]{url});
					startActivity(intent);
				}
			}
		});
		
		String resultUrl = item.getResultUrl();
		if (resultUrl != null) {
			// "a.jpg,b.jpg" yields 2 entries and fills the grid, while "a.jpg" yields 1 and uses
			// the single image. Trailing empty parts are dropped, so "a.jpg," also yields 1. An
			// empty string yields one empty entry.
			urls = resultUrl.split(",");
			if (urls.length == 1) {
				viewSwitcher.setDisplayedChild(1);
				singleImageView.setImageUrl(urls[0], CommonImageLoader.getInstance());
				singleImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The single-image tap sends the one-element array without
						// "selectPosition".
						Intent intent = new Intent(OrderDetailActivity.this, MultiPhotoZoomViewActivity.class);
						intent.putExtra("images", urls);
						startActivity(intent);
					}
				});
			} else if (urls.length > 1) {
				viewSwitcher.setDisplayedChild(0);
				List<PhotoItem> dataList = adapter.getItems();
				for (String url : urls) {
					PhotoItem photoItem = new PhotoItem();
					photoItem.setRemotePath(url);
					dataList.add(photoItem);
				}
				viewSwitcher.setDisplayedChild(0);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The order is saved under the same key onCreate checks, so a recreated activity can
		// restore it when the intent lacks it.
		outState.putSerializable("selectedOrder", item);
		super.onSaveInstanceState(outState);
	}
}
