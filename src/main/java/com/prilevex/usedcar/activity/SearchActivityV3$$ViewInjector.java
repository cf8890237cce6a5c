/*
 * Binds the pager view with id main_tab_pager to the target's tabContent field for ButterKnife:
 * findRequiredView fails if that view is absent, and reset clears the field again.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class SearchActivityV3$$ViewInjector<T extends SearchActivityV3> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_tab_pager, "field 'tabContent'");
    target.tabContent = finder.castView(view, R.id.main_tab_pager, "field 'tabContent'");
  }

  /**
   * Only tabContent is bound, so clearing it is all that reset has to undo.
   */
  @Override public void reset(T target) {
    target.tabContent = null;
  }
}
