/*
 * Binds the maintenance-order edit screen. inject stores the preview image, manufacturer, VIN
 * text, VIN photo and VIN remark views on the target. It also wires debounced clicks from the
 * preview image, the take-photo button and the submit button to showPreviewImageWindow,
 * showPhotoMode and submitData. reset nulls the stored fields but leaves the listeners in place.
 */
package com.prilevex.usedcar.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.prilevex.usedcar.R;

public class MaintenanceOrderEditActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.MaintenanceOrderEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The preview image is both a field and a click target, so one lookup serves both: the cast
    // result goes to previewImage, and the listener goes on the same view.
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'previewImage' and method 'showPreviewImageWindow'");
    target.previewImage = (ImageView) finder.castView(view, R.id.preview_photo, "field 'previewImage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPreviewImageWindow();
        }
      });
    view = finder.findRequiredView(source, R.id.manufacturer, "field 'manufacturerView'");
    target.manufacturerView = (TextView) finder.castView(view, R.id.manufacturer, "field 'manufacturerView'");
    view = finder.findRequiredView(source, R.id.vin_text, "field 'vinView'");
    target.vinView = (TextView) finder.castView(view, R.id.vin_text, "field 'vinView'");
    view = finder.findRequiredView(source, R.id.vin_photo, "field 'vinPhoto'");
    // The view with this id must be a NetworkImageView, or castView fails.
    target.vinPhoto = (NetworkImageView) finder.castView(view, R.id.vin_photo, "field 'vinPhoto'");
    view = finder.findRequiredView(source, R.id.vin_remark, "field 'vinRemark'");
    target.vinRemark = (TextView) finder.castView(view, R.id.vin_remark, "field 'vinRemark'");
    // The take-photo and submit buttons are looked up only for their listeners; the target keeps
    // no reference to either.
    view = finder.findRequiredView(source, R.id.take_photo, "method 'showPhotoMode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPhotoMode();
        }
      });
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submitData'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submitData();
        }
      });
  }

  @Override public void reset(T target) {
    target.previewImage = null;
    target.manufacturerView = null;
    target.vinView = null;
    target.vinPhoto = null;
    target.vinRemark = null;
  }
}
