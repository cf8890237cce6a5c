/*
 * Binds the eight views of the order-detail layout to fields of an OrderDetailActivity: vendor
 * text, VIN text, VIN photo, the view switcher, its single image, the photo grid, advice text and
 * photo tips. No click handlers are registered here; the activity attaches its own listeners in
 * code. findRequiredView makes each id mandatory, and castView checks that the found view fits the
 * field's type, naming the field in any failure. reset nulls all eight fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class OrderDetailActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.OrderDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manufacturer, "field 'manufacturerView'");
    target.manufacturerView = finder.castView(view, R.id.manufacturer, "field 'manufacturerView'");
    view = finder.findRequiredView(source, R.id.vin_text, "field 'vinView'");
    target.vinView = finder.castView(view, R.id.vin_text, "field 'vinView'");
    view = finder.findRequiredView(source, R.id.vin_photo, "field 'vinImageView'");
    target.vinImageView = finder.castView(view, R.id.vin_photo, "field 'vinImageView'");
    view = finder.findRequiredView(source, R.id.view_switcher, "field 'viewSwitcher'");
    target.viewSwitcher = finder.castView(view, R.id.view_switcher, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.img_single, "field 'singleImageView'");
    target.singleImageView = finder.castView(view, R.id.img_single, "field 'singleImageView'");
    view = finder.findRequiredView(source, R.id.grid_gallery, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid_gallery, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.advice_content, "field 'adviceContent'");
    target.adviceContent = finder.castView(view, R.id.advice_content, "field 'adviceContent'");
    view = finder.findRequiredView(source, R.id.photo_tips, "field 'photoTips'");
    target.photoTips = finder.castView(view, R.id.photo_tips, "field 'photoTips'");
  }

  @Override public void reset(T target) {
    target.manufacturerView = null;
    target.vinView = null;
    target.vinImageView = null;
    target.viewSwitcher = null;
    target.singleImageView = null;
    target.gridView = null;
    target.adviceContent = null;
    target.photoTips = null;
  }
}
