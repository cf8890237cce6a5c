/*
 * Binds the edit screen's views and buttons onto an InsuranceOrderEditActivity. inject finds each
 * required view by id in the source, casts it into the matching target field, and wires the
 * photo-mode and submit buttons to the target's photoMode and submitData methods. reset later
 * clears the view fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class InsuranceOrderEditActivity$$ViewInjector<T extends InsuranceOrderEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.area_text, "field 'areaText'");
    target.areaText = finder.castView(view, R.id.area_text, "field 'areaText'");
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'previewPhoto'");
    target.previewPhoto = finder.castView(view, R.id.preview_photo, "field 'previewPhoto'");
    view = finder.findRequiredView(source, R.id.driver_photo, "field 'driverPhoto'");
    target.driverPhoto = finder.castView(view, R.id.driver_photo, "field 'driverPhoto'");
    // The two buttons are looked up only to attach listeners; no field keeps them.
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled.
    view = finder.findRequiredView(source, R.id.photo_mode, "method 'photoMode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.photoMode();
        }
      });
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submitData'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submitData();
        }
      });
  }

  /**
   * Only the three view fields are nulled; the listeners already set on the buttons stay attached
   * to those views.
   */
  @Override public void reset(T target) {
    target.areaText = null;
    target.previewPhoto = null;
    target.driverPhoto = null;
  }
}
