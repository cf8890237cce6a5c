/*
 * Binds the password screen's two text inputs and two show/hide labels to fields of a
 * ModifyPasswordActivity, and sends clicks on three views to its handler methods. Each lookup uses
 * findRequiredView, which fails with the given description when the id is absent, then casts the
 * view to the field's declared type. reset clears the four fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class ModifyPasswordActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.ModifyPasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password_text, "field 'oldPasswordText'");
    target.oldPasswordText = finder.castView(view, R.id.old_password_text, "field 'oldPasswordText'");
    view = finder.findRequiredView(source, R.id.new_password_text, "field 'newPasswordText'");
    target.newPasswordText = finder.castView(view, R.id.new_password_text, "field 'newPasswordText'");
    view = finder.findRequiredView(source, R.id.show_old_password, "field 'showOldPassword' and method 'hideShowOldPassword'");
    target.showOldPassword = finder.castView(view, R.id.show_old_password, "field 'showOldPassword'");
    // The debouncing listener filters rapid repeat clicks before calling doClick, so a double tap
    // does not toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideShowOldPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.show_new_password, "field 'showNewPassword' and method 'hideShowNewPassword'");
    target.showNewPassword = finder.castView(view, R.id.show_new_password, "field 'showNewPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideShowNewPassword();
      }
    });
    // The submit button is only bound to a handler, not stored in a field.
    view = finder.findRequiredView(source, R.id.modify_btn, "method 'modifyPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyPassword();
      }
    });
  }

  /**
   * Only the four fields are cleared here; listeners already set on the views are left in place.
   */
  @Override public void reset(T target) {
    target.oldPasswordText = null;
    target.newPasswordText = null;
    target.showOldPassword = null;
    target.showNewPassword = null;
  }
}
