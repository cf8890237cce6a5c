/*
 * Binds FeedbackFragment's advice text field, routes clicks on the submit button to sendAdvice,
 * and clears the field reference in reset.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class FeedbackFragment$$ViewInjector<T extends com.prilevex.usedcar.fragment.FeedbackFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.advice_content, "field 'adviceEditText'");
    target.adviceEditText = finder.castView(view, R.id.advice_content, "field 'adviceEditText'");
    // The button is looked up only to attach the debouncing listener; no field keeps it, so reset
    // leaves it alone.
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'sendAdvice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendAdvice();
      }
    });
  }

  @Override public void reset(T target) {
    target.adviceEditText = null;
  }
}
