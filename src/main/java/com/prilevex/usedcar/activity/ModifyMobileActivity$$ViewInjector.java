/*
 * Binds ModifyMobileActivity's five view fields by id and wires three debounced click listeners,
 * so taps on get_code, show_password and modify_btn call doGetCode, hideShowPassword and
 * modifyPassword. modify_btn gets only a listener, with no field.
 */
package com.prilevex.usedcar.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.prilevex.usedcar.R;

public class ModifyMobileActivity$$ViewInjector<T extends ModifyMobileActivity> implements Injector<T> {

	/**
	 * Every lookup is required, so a missing id fails with a message naming the field or method it
	 * was meant for.
	 */
	@Override public void inject(Finder finder, final T target, Object source) {
	    View view;
	    view = finder.findRequiredView(source, R.id.password_text, "field 'passwordText'");
	    target.passwordText = finder.castView(view, R.id.password_text, "field 'passwordText'");
	    view = finder.findRequiredView(source, R.id.new_mobile_text, "field 'newMobileText'");
	    target.newMobileText = finder.castView(view, R.id.new_mobile_text, "field 'newMobileText'");
	    view = finder.findRequiredView(source, R.id.code_text, "field 'codeText'");
	    target.codeText = finder.castView(view, R.id.code_text, "field 'codeText'");
	    // The view found here serves both the field and the click listener attached just after it.
	    view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'doGetCode'");
	    target.getCode = finder.castView(view, R.id.get_code, "field 'getCode'");
	    // The listener captures target, which is why the parameter is declared final.
	    view.setOnClickListener(new DebouncingOnClickListener() {
		    @Override public void doClick(View p0) {
		      target.doGetCode();
		    }
		  });
	    view = finder.findRequiredView(source, R.id.show_password, "field 'showPassword' and method 'hideShowPassword'");
	    target.showPassword = finder.castView(view, R.id.show_password, "field 'showPassword'");
	    view.setOnClickListener(new DebouncingOnClickListener() {
		    @Override public void doClick(View p0) {
		      target.hideShowPassword();
		    }
		  });
	    view = finder.findRequiredView(source, R.id.modify_btn, "method 'modifyPassword'");
	    view.setOnClickListener(new DebouncingOnClickListener() {
		    @Override public void doClick(View p0) {
		      target.modifyPassword();
		    }
		  });
	}

	/**
	 * Only the five fields are nulled; the click listeners set in inject stay on their views.
	 */
	@Override public void reset(T target) {
	  target.passwordText = null;
	  target.newMobileText = null;
	  target.codeText = null;
	  target.getCode = null;
	  target.showPassword = null;
	}
}
