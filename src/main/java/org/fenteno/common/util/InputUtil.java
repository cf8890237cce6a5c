/*
 * Shows or hides the soft keyboard for a given view. It also switches an EditText between masked
 * password display and plain display while keeping its selection.
 */
package org.fenteno.common.util;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {

	/**
	 * 打开输入法
	 * 
	 * @param context
	 * @param eText
	 */
	public static void softInputShowWithEText(Context context, View eText) {
		eText.setFocusable(true);
		eText.setFocusableInTouchMode(true);
		eText.requestFocus();

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput returns false when the keyboard was not shown, for example if the view
		// does not yet have input focus; toggling then forces it open.
		if (!imm.showSoftInput(eText, InputMethodManager.SHOW_FORCED)) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @param context
	 * @param eText
	 */
	public static void softInputHideWithEText(Context context, View eText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The view is made focusable before clearFocus so the focus state changes consistently.
		eText.setFocusable(true);
		eText.setFocusableInTouchMode(true);
		eText.clearFocus();
		// Hiding uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
	}
    
	/**
	 * 使EditText内容显示成密码类型
	 * @param editText
	 */
	public static void hideEditTextContent(EditText editText) {
        // Changing the transformation method moves the cursor to the start, so the selection is
        // saved here and restored afterwards.
        int start = editText.getSelectionStart();  
        int end = editText.getSelectionEnd(); 
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());  
        editText.setSelection(start,end); 
    }
	
	/**
	 * 使EditText内容以TEXT类型显示
	 * @param editText
	 */
	public static void showEditTextContent(EditText editText) {
		int start = editText.getSelectionStart();  
        int end = editText.getSelectionEnd();
		// Shows the text unmasked; the saved selection is reapplied for the same reason as in
		// hideEditTextContent.
		editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
		editText.setSelection(start,end);
	}

}
