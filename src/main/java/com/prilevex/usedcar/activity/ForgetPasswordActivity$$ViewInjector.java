/*
 * Binds the ForgetPasswordActivity layout to its fields and click handlers. inject is run once per
 * inflated layout and reset undoes it; the two share no state beyond the target. Each required
 * view is looked up by id and cast into its field, and three views also get click listeners.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class ForgetPasswordActivity$$ViewInjector<T extends ForgetPasswordActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a missing id fails here, and the description string names the
   * field or method it was for. The listeners are DebouncingOnClickListener, which drops a
   * repeated click that arrives before the previous one has been handled.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_text, "field 'accountText'");
    target.accountText = finder.castView(view, R.id.account_text, "field 'accountText'");
    view = finder.findRequiredView(source, R.id.password_text, "field 'passwordText'");
    target.passwordText = finder.castView(view, R.id.password_text, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.show_password, "field 'showPassword' and method 'hideShowPassword'");
    target.showPassword = finder.castView(view, R.id.show_password, "field 'showPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.hideShowPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.code_text, "field 'codeText'");
    target.codeText = finder.castView(view, R.id.code_text, "field 'codeText'");
    view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'doGetCode'");
    target.getCode = finder.castView(view, R.id.get_code, "field 'getCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.doGetCode();
        }
      });
    // The reset button has only a click binding and no field, so it is not cleared in reset.
    view = finder.findRequiredView(source, R.id.forget_btn, "method 'doReset'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.doReset();
        }
      });
  }

  /**
   * Only the fields are nulled here; the click listeners set in inject stay attached to their
   * views.
   */
  @Override public void reset(T target) {
    target.accountText = null;
    target.passwordText = null;
    target.showPassword = null;
    target.codeText = null;
    target.getCode = null;
  }
}
