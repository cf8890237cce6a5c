/*
 * ButterKnife injector for BookOrderDetailActivity that binds its eight TextView fields to layout
 * ids. inject looks up each view in the source as a required view and casts it into the matching
 * field; reset sets every field back to null. The ids and field names here must stay in step with
 * the @InjectView annotations in the activity.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilevex.usedcar.R;

public class BookOrderDetailActivity$$ViewInjector<T extends BookOrderDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout, and the description
    // string names the field in that error; castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.area_text, "field 'areaText'");
    target.areaText = finder.castView(view, R.id.area_text, "field 'areaText'");
    view = finder.findRequiredView(source, R.id.manufacturer_text, "field 'manufacturerText'");
    target.manufacturerText = finder.castView(view, R.id.manufacturer_text, "field 'manufacturerText'");
    view = finder.findRequiredView(source, R.id.order_no, "field 'orderNo'");
    target.orderNo = finder.castView(view, R.id.order_no, "field 'orderNo'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTime'");
    target.createTime = finder.castView(view, R.id.create_time, "field 'createTime'");
    view = finder.findRequiredView(source, R.id.mobile_text, "field 'mobileText'");
    target.mobileText = finder.castView(view, R.id.mobile_text, "field 'mobileText'");
    view = finder.findRequiredView(source, R.id.book_address, "field 'addressText'");
    target.addressText = finder.castView(view, R.id.book_address, "field 'addressText'");
    view = finder.findRequiredView(source, R.id.book_detail, "field 'detailText'");
    target.detailText = finder.castView(view, R.id.book_detail, "field 'detailText'");
    view = finder.findRequiredView(source, R.id.book_remark, "field 'remarkText'");
    target.remarkText = finder.castView(view, R.id.book_remark, "field 'remarkText'");
  }

  /**
   * Nulls every bound reference so that the activity no longer holds views after unbinding.
   */
  @Override public void reset(T target) {
    target.areaText = null;
    target.manufacturerText = null;
    target.orderNo = null;
    target.createTime = null;
    target.mobileText = null;
    target.addressText = null;
    target.detailText = null;
    target.remarkText = null;
  }
}
