/*
 * Binds the splash layout's splash_image view into the fragment's imageView field when
 * ButterKnife.inject runs, and fails if the layout lacks that id; reset clears the field again.
 */
package com.prilevex.usedcar.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class SplashImageFragment$$ViewInjector<T extends SplashImageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.splash_image, "field 'imageView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
  }
}
