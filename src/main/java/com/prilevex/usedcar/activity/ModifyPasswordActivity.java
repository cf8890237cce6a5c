/*
 * Lets the user change a password: a submit handler checks the two inputs locally, then sends them
 * through HttpClient.modifyPassword and reports the server reply in a toast. Two toggles switch
 * their inputs between masked and visible text. Each toggle keeps its own flag and sets its label
 * to name the opposite action. Fields are injected in onCreate after the layout is set, so the
 * handlers work only after that.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import org.fenteno.common.util.InputUtil;
import org.json.JSONObject;

public class ModifyPasswordActivity extends UmengBaseActivity {
	@InjectView(R.id.old_password_text)
	EditText oldPasswordText;
	@InjectView(R.id.new_password_text)
	EditText newPasswordText;
	@InjectView(R.id.show_old_password)
	TextView showOldPassword;
	@InjectView(R.id.show_new_password)
	TextView showNewPassword;
	
	/**
	 * True means the matching input is treated as masked. Each toggle call flips its flag and then
	 * applies the new state, so the flag and the label stay in step.
	 */
	private boolean hideOld = true;
	private boolean hideNew = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_modify_password);
		// Injection must follow setContentView, because the view lookups search the layout that
		// call inflates.
		ButterKnife.inject(this);
	}
	
	@OnClick(R.id.modify_btn)
	void modifyPassword() {
		// Both values are trimmed, so an input of spaces counts as empty and padding is never
		// sent.
		String oldPassword = oldPasswordText.getText().toString().trim();
		String newPassword = newPasswordText.getText().toString().trim();
		
		// Checks run in order and the first failure alone is shown. With old "abc" and new
		// "abc12", the new value has length 5, below 6, so the length error shows before the
		// sameness check is reached.
		if (oldPassword.length() == 0) {
			Toast.makeText(this, getString(R.string.old_password_empty_error), Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() == 0) {
			Toast.makeText(this, getString(R.string.new_password_empty_error), Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() < 6) {
			Toast.makeText(this, getString(R.string.new_password_length_error), Toast.LENGTH_SHORT).show();
		} else if (oldPassword.equals(newPassword)) {
			Toast.makeText(this, getString(R.string.change_password_same_error), Toast.LENGTH_SHORT).show();
		} else {
			HttpClient.modifyPassword(oldPassword, newPassword, new HttpCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					// result starts false. A missing or non-boolean "result" key throws, the
					// exception is swallowed, and the reply falls through to the generic error
					// toast.
					boolean result = false;
					String message = null;
					try {
						result = response.getBoolean("result");
						if (!result) {
							// "data" is read as a message only on failure; on success it is
							// ignored.
							message = response.getString("data");
						}
					} catch (Exception e) {}
					
					if (result) {
						Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.change_password_success), Toast.LENGTH_SHORT).show();
					} else if (message != null && message.trim().length() > 0) {
						Toast.makeText(ModifyPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFail(VolleyError error) {
					Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}
	
	/**
	 * Shows the old password when it is masked and masks it when it is shown, with the label
	 * naming the next action.
	 */
	@OnClick(R.id.show_old_password)
	void hideShowOldPassword() {
		if (hideOld) {
			hideOld = false;
			InputUtil.showEditTextContent(oldPasswordText);
			showOldPassword.setText(getString(R.string.hide_password));
		} else {
			hideOld = true;
			InputUtil.hideEditTextContent(oldPasswordText);
			showOldPassword.setText(getString(R.string.show_password));
		}
	}
	
	/**
	 * Same toggle as for the old password, driven by the separate hideNew flag, so the two inputs
	 * switch independently.
	 */
	@OnClick(R.id.show_new_password)
	void hideShowNewPassword() {
		if (hideNew) {
			hideNew = false;
			InputUtil.showEditTextContent(newPasswordText);
			showNewPassword.setText(getString(R.string.hide_password));
		} else {
			hideNew = true;
			InputUtil.hideEditTextContent(newPasswordText);
			showNewPassword.setText(getString(R.string.show_password));
		}
	}
}
