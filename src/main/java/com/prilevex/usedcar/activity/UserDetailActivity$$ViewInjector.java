/*
 * Wires click handlers on the logout, modify-password and modify-mobile views to the matching
 * methods of the target; a missing view makes findRequiredView fail.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class UserDetailActivity$$ViewInjector<T extends UserDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logout_btn, "method 'logout'");
    // The debouncing listener ignores a quick repeated tap, so one double tap starts only one
    // logout request.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.logout();
      }
    });
    view = finder.findRequiredView(source, R.id.modify_password, "method 'modifyPassword'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.modifyPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.modify_mobile, "method 'modifyMobile'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.modifyMobile();
      }
    });
  }

  /**
   * Left empty because inject binds no fields, only click listeners.
   */
  @Override public void reset(T target) {
  }
}
