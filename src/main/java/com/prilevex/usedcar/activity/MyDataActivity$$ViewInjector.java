/*
 * Binds the profile screen's mobile-number text and three count texts to fields of a
 * MyDataActivity, and registers click handlers on four rows. Each handler opens a different
 * screen. Every id is looked up with findRequiredView, so a layout missing any of the eight ids
 * fails at inject time with the quoted description. Each row gets a debouncing listener that
 * filters rapid repeat taps, so one quick double tap does not open the same screen twice. reset
 * clears only the four text fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class MyDataActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.MyDataActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mobile_text, "field 'mobileText'");
    target.mobileText = finder.castView(view, R.id.mobile_text, "field 'mobileText'");
    view = finder.findRequiredView(source, R.id.maintenace_num, "field 'maintenaceNumText'");
    target.maintenaceNumText = finder.castView(view, R.id.maintenace_num, "field 'maintenaceNumText'");
    view = finder.findRequiredView(source, R.id.insurance_num, "field 'insuranceNumText'");
    target.insuranceNumText = finder.castView(view, R.id.insurance_num, "field 'insuranceNumText'");
    view = finder.findRequiredView(source, R.id.book_num, "field 'bookNumText'");
    target.bookNumText = finder.castView(view, R.id.book_num, "field 'bookNumText'");
    // The four clickable rows are looked up only to attach listeners; no field keeps them.
    view = finder.findRequiredView(source, R.id.user_detail, "method 'gotoUserDetailActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoUserDetailActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.maintenace_order, "method 'gotoMaintenaceOrderActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoMaintenaceOrderActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.insurance_order, "method 'gotoInsuranceOrderActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoInsuranceOrderActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.book_order, "method 'gotoBookOrderActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoBookOrderActivity();
      }
    });
  }

  /**
   * Nulls the four text fields; the row listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.mobileText = null;
    target.maintenaceNumText = null;
    target.insuranceNumText = null;
    target.bookNumText = null;
  }
}
