/*
 * Shows one image in a zoomable view. The image location comes from the "url" intent extra or, if
 * that is absent, from saved state. Values beginning with "http" are fetched through the shared
 * CommonImageLoader. Any other value is treated as a local path and decoded with BitmapUtil.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.prilevex.usedcar.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.fenteno.common.util.BitmapUtil;
import org.fenteno.common.util.CommonImageLoader;

public class PhotoPreviewActivity extends UmengBaseActivity {
	@InjectView(R.id.preview_photo)
	ImageViewTouch imageViewTouch;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_photo_preview);
		ButterKnife.inject(this);
		
		url = (String) getIntent().getSerializableExtra("url");
		if (url == null && savedInstanceState != null) {
			url = (String) savedInstanceState.getSerializable("url");
		}
				
		// The prefix test also matches "https" URLs, since both start with "http".
		if (url.startsWith("http")) {
			CommonImageLoader.getInstance().get(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley can call this first with isImmediate true and no bitmap yet, then
					// again once loaded. Each call sets whatever bitmap it carries.
					imageViewTouch.setImageBitmap(response.getBitmap());
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a load error a fixed message is shown as a long toast, and the view keeps
					// whatever it displayed before.
					Toast.makeText(PhotoPreviewActivity.this, "加载图片失败。", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			imageViewTouch.setImageBitmap(BitmapUtil.loadBitmap(url));
		}
	}
}
