/*
 * Binds the login screen. inject stores the account and password fields on the target and attaches
 * debounced click listeners that route the login, register and forget buttons to doLogin,
 * doRegister and doForget. A missing view with any of these ids makes inject fail.
 */
package com.prilevex.usedcar.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class LoginActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_text, "field 'accountText'");
    target.accountText = (EditText) finder.castView(view, R.id.account_text, "field 'accountText'");
    view = finder.findRequiredView(source, R.id.password_text, "field 'passwordText'");
    target.passwordText = (EditText) finder.castView(view, R.id.password_text, "field 'passwordText'");
    // The button views are not kept: each one is looked up only to hang a listener on it, and that
    // listener calls back into the target.
    view = finder.findRequiredView(source, R.id.login_btn, "method 'doLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.doLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.register_btn, "method 'doRegister'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.doRegister();
        }
      });
    view = finder.findRequiredView(source, R.id.forget_btn, "method 'doForget'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.doForget();
        }
      });
  }

  /**
   * Only the two fields are cleared; the click listeners set in inject stay on their buttons.
   */
  @Override public void reset(T target) {
    target.accountText = null;
    target.passwordText = null;
  }
}
