/*
 * Shows one image from a raw resource that is set through setImageResource before the view is
 * created. onCreateView decodes it in RGB_565, with a downsampling factor chosen from the heap
 * limit, and onDestroy unbinds the view and recycles the bitmap.
 */
package com.prilevex.usedcar.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilevex.usedcar.R;

import java.io.InputStream;

import org.fenteno.common.util.BitmapUtil;

public class SplashImageFragment extends Fragment {
	@InjectView(R.id.splash_image)
	ImageView imageView;
	private Bitmap bitMap;
	/**
	 * 0 means no image; setImageResource must be called before onCreateView for anything to be
	 * shown.
	 */
	private int imageResource = 0;

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.item_splash_image, container,
				false);
		ButterKnife.inject(this, content);
		
		if (imageResource > 0) {
			try {
				int size;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// maxMemory is in bytes, so size is the heap limit in KB. A 64 MB heap gives
				// 65536, which is below 80000, so inSampleSize is 2 and each side is halved. A 32
				// MB heap gives 32768, which is at most 40000, so inSampleSize is 4. A 128 MB heap
				// keeps 1.
				size = (int) (Runtime.getRuntime().maxMemory() / 1024);
				if(size < 80000)
				{
					options.inSampleSize = 2;
					if(size <= 40000)
					{
						options.inSampleSize = 4;
					}
				} 
				InputStream in = getActivity().getResources().openRawResource(
						imageResource);
				bitMap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				imageView.setImageBitmap(bitMap);
			} catch (Exception e) {
			}
		}
		return content;
	}

	@Override
	public void onDestroy() {
		ButterKnife.reset(this);
		// Recycling here releases the decoded pixels when the fragment is destroyed rather than
		// leaving them to garbage collection.
		BitmapUtil.recycleBitmap(bitMap);
		super.onDestroy();
	}
}
