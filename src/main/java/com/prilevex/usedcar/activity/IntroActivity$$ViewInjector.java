/*
 * Binds the intro screen's views. inject finds the photo pager and the dot container by id in
 * source, casts each one and stores it on the target's fields, and fails if either view is absent.
 * reset sets both fields back to null.
 */
package com.prilevex.usedcar.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class IntroActivity$$ViewInjector<T extends com.prilevex.usedcar.activity.IntroActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.intro_photos, "field 'multiPhotoView'");
    target.multiPhotoView = (ViewPager) finder.castView(view, R.id.intro_photos, "field 'multiPhotoView'");
    view = finder.findRequiredView(source, R.id.view_group, "field 'group'");
    target.group = (LinearLayout) finder.castView(view, R.id.view_group, "field 'group'");
  }

  @Override public void reset(T target) {
    target.multiPhotoView = null;
    target.group = null;
  }
}
