/*
 * Binds six views of InsuranceOrderDetailActivity's layout to its fields by id: the area and
 * summary texts, the view switcher, the single image, the grid and the driver photo. There are no
 * click bindings, so inject only looks up and casts each view, and reset nulls the same fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class InsuranceOrderDetailActivity$$ViewInjector<T extends InsuranceOrderDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout without one of these ids fails during injection. The
   * description string names the field it was for.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.area_text, "field 'areaText'");
    target.areaText = finder.castView(view, R.id.area_text, "field 'areaText'");
    view = finder.findRequiredView(source, R.id.view_switcher, "field 'viewSwitcher'");
    target.viewSwitcher = finder.castView(view, R.id.view_switcher, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.img_single, "field 'singleImageView'");
    target.singleImageView = finder.castView(view, R.id.img_single, "field 'singleImageView'");
    view = finder.findRequiredView(source, R.id.grid_gallery, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid_gallery, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.driver_photo, "field 'driverImageView'");
    target.driverImageView = finder.castView(view, R.id.driver_photo, "field 'driverImageView'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summarayText'");
    target.summarayText = finder.castView(view, R.id.summary, "field 'summarayText'");
  }

  /**
   * Clears only the fields; nothing else was attached during inject.
   */
  @Override public void reset(T target) {
    target.areaText = null;
    target.viewSwitcher = null;
    target.singleImageView = null;
    target.gridView = null;
    target.driverImageView = null;
    target.summarayText = null;
  }
}
