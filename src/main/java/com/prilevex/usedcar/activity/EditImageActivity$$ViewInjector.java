/*
 * ButterKnife injector for EditImageActivity. It binds the editor view and the four tool icons,
 * and wires each icon's click to its handler: pen calls setPen, undo calls undo, clear calls clear
 * and save calls save. Each handler is wrapped in ButterKnife's debouncing listener, and reset
 * nulls the five fields.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class EditImageActivity$$ViewInjector<T extends EditImageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_image_view, "field 'editImageView'");
    target.editImageView = finder.castView(view, R.id.edit_image_view, "field 'editImageView'");
    view = finder.findRequiredView(source, R.id.pen, "field 'penView' and method 'setPen'");
    target.penView = finder.castView(view, R.id.pen, "field 'penView'");
    // target is final so the anonymous listener can call it. The listener calls the activity's
    // package-private method, which is why those handlers cannot be private.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.setPen();
      }
    });
    view = finder.findRequiredView(source, R.id.undo, "field 'undoView' and method 'undo'");
    target.undoView = finder.castView(view, R.id.undo, "field 'undoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.undo();
      }
    });
    view = finder.findRequiredView(source, R.id.clear, "field 'clearView' and method 'clear'");
    target.clearView = finder.castView(view, R.id.clear, "field 'clearView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clear();
      }
    });
    view = finder.findRequiredView(source, R.id.save, "field 'saveView' and method 'save'");
    target.saveView = finder.castView(view, R.id.save, "field 'saveView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.save();
      }
    });
  }

  /**
   * Only the field references are nulled; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.editImageView = null;
    target.penView = null;
    target.undoView = null;
    target.clearView = null;
    target.saveView = null;
  }
}
