/*
 * Shows PhotoItems in a grid. Each cell holds two overlapping views: an ImageView for a local-file
 * thumbnail and a NetworkImageView for a remote URL, and only one of them is visible. Each
 * inflated cell keeps a ViewHolder as its tag. Each image view carries its current position as its
 * own tag, so click listeners created once per cell resolve whichever item the cell is bound to at
 * click time. Clicks go to the optional ImageEventListener.
 */
package org.fenteno.common.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.fenteno.common.photo.bean.PhotoItem;
import org.fenteno.common.support.R;
import org.fenteno.common.util.CommonImageLoader;

public class ImageGridListViewAdapter extends BaseAdapter {

	protected LayoutInflater infalter;

	protected ImageEventListener imageEventListener;

	private Context context;

	/**
	 * getItems hands this live list to callers; their changes show in the grid after the adapter
	 * is notified.
	 */
	private List<PhotoItem> photoItemList = new ArrayList<PhotoItem>();

	public ImageGridListViewAdapter(Context c) {
		this.context = c;
		infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setImageEventListener(ImageEventListener imageEventListener) {
		this.imageEventListener = imageEventListener;
	}

	@Override
	public int getCount() {
		return photoItemList.size();
	}

	public List<PhotoItem> getItems() {
		return photoItemList;
	}

	@Override
	public PhotoItem getItem(int index) {
		return photoItemList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so it changes when items move.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) { // if it's not recycled, initialize some attributes
			convertView = createConvertView();
			holder = (ViewHolder) convertView.getTag();
		} else {
			// A recycled view can lack a ViewHolder tag, for example the add cell inflated by the
			// edit subclass, so a fresh cell is built instead.
			holder = (ViewHolder) convertView.getTag();
			if(holder == null){
				convertView = createConvertView();
				holder = (ViewHolder) convertView.getTag();
			}
		}

		// Re-tagged on every bind so a recycled cell's clicks report its new position.
		holder.imageView.setTag(position);
		holder.remoteImageView.setTag(position);

		PhotoItem dataItem = photoItemList.get(position);

		// A local path wins over a remote one; an item with neither leaves the cell showing
		// whatever its recycled views last held.
		if (dataItem.getLocalPath() != null) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.remoteImageView.setVisibility(View.GONE);
			// The thumbnail is decoded at 180x180 and cached under the path plus "_thumb".
			holder.imageView.setImageBitmap(CommonImageLoader.getThumbBitmapWithCache(dataItem.getLocalPath()));
		} else if (dataItem.getRemotePath() != null) {
			holder.imageView.setVisibility(View.GONE);
			holder.remoteImageView.setVisibility(View.VISIBLE);
			holder.remoteImageView.setImageUrl(dataItem.getRemotePath(),
					CommonImageLoader.getInstance());
		}
		return convertView;
	}

	private View createConvertView() {
		View convertView;
		convertView = infalter.inflate(R.layout.item_photo, null);
		ViewHolder holder;
		holder = new ViewHolder();
		/* display image view */
		holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageEventListener != null) {
					// The position comes from the tag set in getView, so the click follows the
					// cell's current binding.
					int position = (Integer) v.getTag();
					PhotoItem dataItem = getItem(position);
					imageEventListener.onPhotoClick(dataItem, position);
				}
			}
		});
		/* display network image view */
		holder.remoteImageView = (NetworkImageView) convertView.findViewById(R.id.remote_image_view);
		holder.remoteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageEventListener != null) {
					int position = (Integer) v.getTag();
					PhotoItem dataItem = getItem(position);
					imageEventListener.onPhotoClick(dataItem, position);
				}
			}
		});
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public NetworkImageView remoteImageView;
	}

	/**
	 * The edit subclass calls this with a null item for its add cell.
	 */
	public interface ImageEventListener {
		public void onPhotoClick(PhotoItem item, int position);
	}

}
