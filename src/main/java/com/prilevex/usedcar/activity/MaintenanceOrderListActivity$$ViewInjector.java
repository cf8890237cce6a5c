/*
 * Binds the three views of MaintenanceOrderListActivity's order screen to its fields by id, and
 * clears those fields again on reset.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.prilevex.usedcar.R;

public class MaintenanceOrderListActivity$$ViewInjector<T extends MaintenanceOrderListActivity> implements Injector<T> {

	/**
	 * Each view is required, so a layout lacking any of the three ids fails here, with the quoted
	 * field name in the message.
	 */
	@Override public void inject(Finder finder, final T target, Object source) {
	    View view;
	    view = finder.findRequiredView(source, R.id.order_list_loader, "field 'orderListLoader'");
	    target.orderListLoader = finder.castView(view, R.id.order_list_loader, "field 'orderListLoader'");
	    view = finder.findRequiredView(source, R.id.order_list, "field 'orderListView'");
	    target.orderListView = finder.castView(view, R.id.order_list, "field 'orderListView'");
	    view = finder.findRequiredView(source, R.id.no_order_container, "field 'noOrderContainer'");
	    target.noOrderContainer = finder.castView(view, R.id.no_order_container, "field 'noOrderContainer'");
	}

	/**
	 * Nulling the fields drops the activity's references to its views.
	 */
	@Override public void reset(T target) {
	  target.orderListLoader = null;
	  target.orderListView = null;
	  target.noOrderContainer = null;
	}
}
