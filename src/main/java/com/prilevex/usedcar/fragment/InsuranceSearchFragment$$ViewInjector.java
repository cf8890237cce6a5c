/*
 * Binds the insurance search layout to the fragment: inject finds the price text and the preview
 * image by id and stores them in the fragment's fields. It also attaches click listeners, so taps
 * on the preview, the driver photo button and the submit button call showPreviewImageWindow,
 * photoChoice and submitData. reset undoes the field part of inject.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class InsuranceSearchFragment$$ViewInjector<T extends InsuranceSearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with this description in its error message, when the id is missing
    // from the inflated layout.
    view = finder.findRequiredView(source, R.id.price, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.price, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'previewPhoto' and method 'showPreviewImageWindow'");
    target.previewPhoto = finder.castView(view, R.id.preview_photo, "field 'previewPhoto'");
    // The debouncing listener drops a tap that follows another too quickly, so a fast double tap
    // runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPreviewImageWindow();
        }
      });
    // The driver photo view gets only a listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.driver_photo, "method 'photoChoice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.photoChoice();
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
   * Only the two fields are cleared here, and the listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.priceText = null;
    target.previewPhoto = null;
  }
}
