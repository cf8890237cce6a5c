/*
 * Binds the zoomable preview image view to the imageViewTouch field of a PhotoPreviewActivity and
 * nulls that field again on reset.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class PhotoPreviewActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.PhotoPreviewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'imageViewTouch'");
    target.imageViewTouch = finder.castView(view, R.id.preview_photo, "field 'imageViewTouch'");
  }

  @Override public void reset(T target) {
    target.imageViewTouch = null;
  }
}
