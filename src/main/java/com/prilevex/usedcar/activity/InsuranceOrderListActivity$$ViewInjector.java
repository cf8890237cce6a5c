/*
 * Binds the order list screen's three views onto an InsuranceOrderListActivity. Each is found by
 * id as a required view and cast into the matching target field. This screen has no click
 * bindings, and reset nulls the same three fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class InsuranceOrderListActivity$$ViewInjector<T extends InsuranceOrderListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_list_loader, "field 'orderListLoader'");
    target.orderListLoader = finder.castView(view, R.id.order_list_loader, "field 'orderListLoader'");
    view = finder.findRequiredView(source, R.id.order_list, "field 'orderListView'");
    target.orderListView = finder.castView(view, R.id.order_list, "field 'orderListView'");
    view = finder.findRequiredView(source, R.id.no_order_container, "field 'noOrderContainer'");
    target.noOrderContainer = finder.castView(view, R.id.no_order_container, "field 'noOrderContainer'");
  }

  @Override public void reset(T target) {
    target.orderListLoader = null;
    target.orderListView = null;
    target.noOrderContainer = null;
  }
}
