/*
 * Binds the search field and the list view of FreeInsuranceListFragment, failing with the quoted
 * field name if either id is absent, and nulls both in reset.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class FreeInsuranceListFragment$$ViewInjector<T extends com.prilevex.usedcar.fragment.FreeInsuranceListFragment> implements ButterKnife.Injector<T> {
  /**
   * There are no click handlers here, so target need not be final.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.insurance_search, "field 'inputText'");
    target.inputText = finder.castView(view, R.id.insurance_search, "field 'inputText'");
    view = finder.findRequiredView(source, R.id.data_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.data_list, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.inputText = null;
    target.listView = null;
  }
}
