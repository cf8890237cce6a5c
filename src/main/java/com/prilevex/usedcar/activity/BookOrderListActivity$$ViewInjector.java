/*
 * ButterKnife injector that binds the loader layout, the list view and the empty-state container
 * of BookOrderListActivity by id; reset nulls all three fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class BookOrderListActivity$$ViewInjector<T extends BookOrderListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so an id missing from the layout makes injection fail with the quoted
    // field name.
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
