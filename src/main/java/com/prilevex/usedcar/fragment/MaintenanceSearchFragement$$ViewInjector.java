/*
 * Binds the fragment's view fields and click handlers to an inflated view tree when the fragment
 * calls ButterKnife.inject, and clears those fields again on reset. inject looks up each id in
 * source, raises an error if a required view is absent, casts it to the field's type and stores it
 * in the target. Five views get debounced click listeners that call back into the fragment's
 * package-private methods. reset only nulls the fields, so it has to run once the fragment no
 * longer touches its views.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class MaintenanceSearchFragement$$ViewInjector<T extends com.prilevex.usedcar.fragment.MaintenanceSearchFragement> implements ButterKnife.Injector<T> {
  /**
   * The description string passed with each lookup only names the field or method in the error
   * raised when the id is missing. source is the inflated root, so every id here must exist in
   * that one layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manufacturer, "field 'manufacturerText'");
    target.manufacturerText = finder.castView(view, R.id.manufacturer, "field 'manufacturerText'");
    // This single lookup serves both the field and the click listener, so the view is stored and
    // then gets the listener attached to it.
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'previewPhoto' and method 'showPreviewImageWindow'");
    target.previewPhoto = finder.castView(view, R.id.preview_photo, "field 'previewPhoto'");
    // DebouncingOnClickListener ignores further taps until the first one has been handled, so a
    // quick double tap starts each action only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPreviewImageWindow();
        }
      });
    view = finder.findRequiredView(source, R.id.vin_text, "field 'vinText'");
    target.vinText = finder.castView(view, R.id.vin_text, "field 'vinText'");
    view = finder.findRequiredView(source, R.id.price, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.price, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.engine_row, "field 'engineRow'");
    target.engineRow = finder.castView(view, R.id.engine_row, "field 'engineRow'");
    view = finder.findRequiredView(source, R.id.engine_row_line, "field 'engineRowLine'");
    // No cast is needed here because the field is declared as a plain View.
    target.engineRowLine = view;
    view = finder.findRequiredView(source, R.id.engine_text, "field 'engineText'");
    target.engineText = finder.castView(view, R.id.engine_text, "field 'engineText'");
    view = finder.findRequiredView(source, R.id.photo_text, "field 'photoText'");
    target.photoText = finder.castView(view, R.id.photo_text, "field 'photoText'");
    // From here down, views are looked up only to attach listeners, and no field keeps a reference
    // to them.
    view = finder.findRequiredView(source, R.id.manufacturer_row, "method 'manufacturerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.manufacturerClick();
        }
      });
    view = finder.findRequiredView(source, R.id.vin_photo_row, "method 'vinPhotoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.vinPhotoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chejia_intr_btn, "method 'showVinPhoto'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showVinPhoto();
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

  /**
   * Listeners attached in inject stay on their views; only the references held by the fragment are
   * dropped.
   */
  @Override public void reset(T target) {
    target.manufacturerText = null;
    target.previewPhoto = null;
    target.vinText = null;
    target.priceText = null;
    target.engineRow = null;
    target.engineRowLine = null;
    target.engineText = null;
    target.photoText = null;
  }
}
