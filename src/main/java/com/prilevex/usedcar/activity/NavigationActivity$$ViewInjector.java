/*
 * Sends clicks on the navigation screen's three buttons to the matching NavigationActivity
 * methods. Each one uses a debouncing listener that filters rapid repeat taps. findRequiredView
 * makes every id mandatory in the inflated layout. No view is stored in a field, so reset has
 * nothing to clear.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class NavigationActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.NavigationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.persion_btn, "method 'gotoMyDataActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoMyDataActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_btn, "method 'gotoSettingActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoSettingActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.search_btn, "method 'gotoSearchActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoSearchActivity();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
