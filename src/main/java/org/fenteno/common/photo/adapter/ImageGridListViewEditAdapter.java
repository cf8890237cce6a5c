/*
 * Appends one "add" cell after the photos: with 3 photos getCount is 4, and position 3 is freshly
 * inflated every time. A click on it reports a null item and position 3.
 */
package org.fenteno.common.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.fenteno.common.support.R;

public class ImageGridListViewEditAdapter extends ImageGridListViewAdapter {

	public ImageGridListViewEditAdapter(Context c) {
		super(c);
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position + 1 == getCount()) {
			convertView = infalter.inflate(R.layout.item_add_photo, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageEventListener != null)
						imageEventListener.onPhotoClick(null, position);
				}
			});
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}

}
