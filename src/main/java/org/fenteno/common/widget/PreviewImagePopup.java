package org.fenteno.common.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.File;

import org.fenteno.common.util.BitmapUtil;

/**
 * 图片预览. Shows an image in a popup over the anchor's window; a tap closes it.
 */
public class PreviewImagePopup {

	public static void show(View anchor, File image) {
		ImageView imageView = new ImageView(anchor.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(BitmapUtil.loadBitmap(image, Bitmap.Config.RGB_565));

		final PopupWindow popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background lets the back key close the popup as well.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
