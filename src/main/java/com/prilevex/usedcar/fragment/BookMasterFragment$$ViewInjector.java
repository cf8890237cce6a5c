/*
 * Binds BookMasterFragment's views from the inflated layout, wires its click handlers, and clears
 * the bound fields again in reset. For each id, inject looks up the view and fails with the quoted
 * field or method description when the view is absent. It then casts the view to the field's type
 * and, where a handler exists, sets a debouncing click listener that calls the fragment's method.
 * The two checkbox ids are both fields and click targets, so one lookup feeds both.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class BookMasterFragment$$ViewInjector<T extends com.prilevex.usedcar.fragment.BookMasterFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous listeners below capture it and call back into it on each
   * click.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manufacturer, "field 'manufacturerText'");
    target.manufacturerText = finder.castView(view, R.id.manufacturer, "field 'manufacturerText'");
    view = finder.findRequiredView(source, R.id.area, "field 'areaText'");
    target.areaText = finder.castView(view, R.id.area, "field 'areaText'");
    view = finder.findRequiredView(source, R.id.address_text, "field 'addressText'");
    target.addressText = finder.castView(view, R.id.address_text, "field 'addressText'");
    view = finder.findRequiredView(source, R.id.drive_car, "field 'driveCar' and method 'driveCarClick'");
    target.driveCar = finder.castView(view, R.id.drive_car, "field 'driveCar'");
    // The debouncing listener forwards a click to doClick, which runs the fragment's handler after
    // the checkbox has already toggled its own checked state.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.driveCarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.persion_car, "field 'persionCar' and method 'persionCarClick'");
    target.persionCar = finder.castView(view, R.id.persion_car, "field 'persionCar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.persionCarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.contact_mobile, "field 'contactMobile'");
    target.contactMobile = finder.castView(view, R.id.contact_mobile, "field 'contactMobile'");
    view = finder.findRequiredView(source, R.id.price, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.price, "field 'priceText'");
    // The row views are only click targets and no field holds them, so reset has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.manufacturer_row, "method 'manufacturerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.manufacturerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.area_row, "method 'bookAreaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.bookAreaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submitData'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submitData();
      }
    });
  }

  /**
   * reset nulls each field that inject set, so the fragment keeps no view references once they are
   * released; the click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.manufacturerText = null;
    target.areaText = null;
    target.addressText = null;
    target.driveCar = null;
    target.persionCar = null;
    target.contactMobile = null;
    target.priceText = null;
  }
}
