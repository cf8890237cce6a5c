/*
 * Shows the user's mobile number and three counts, fetched by one HttpClient.getUserData request
 * started in onCreate. It opens a separate order-list or detail screen for each tapped row. The
 * request callback writes straight into the injected text views, so the request is started only
 * after injection.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import org.json.JSONObject;

public class MyDataActivity extends UmengBaseActivity {
	@InjectView(R.id.mobile_text)
	TextView mobileText;
	@InjectView(R.id.maintenace_num)
	TextView maintenaceNumText;
	@InjectView(R.id.insurance_num)
	TextView insuranceNumText;
	@InjectView(R.id.book_num)
	TextView bookNumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_my_data);
		ButterKnife.inject(this);
		
		// Started after ButterKnife.inject so the callback can write into fields that are already
		// bound.
		HttpClient.getUserData(new HttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				boolean success = false;
				try {
					// The four values are read only when "result" is true. They come from the
					// "data" object under the keys "mobile", "maintenance", "insurance" and
					// "appraisal".
					success = response.getBoolean("result");
					if (success) {
						String mobile = response.getJSONObject("data").getString("mobile");
						String maintenaceNum = response.getJSONObject("data").getString("maintenance");
						String insuranceNum = response.getJSONObject("data").getString("insurance");
						String bookNum = response.getJSONObject("data").getString("appraisal");
						
						// All four values are read before any view is written, so an exception
						// during reading leaves every view unchanged.
						mobileText.setText(mobile);
						maintenaceNumText.setText(maintenaceNum);
						insuranceNumText.setText(insuranceNum);
						bookNumText.setText(bookNum);
					}
				} catch (Exception e) {}
				// The error toast shows when "result" is false or could not be read at all.
				if (!success) {
					Toast.makeText(MyDataActivity.this, MyDataActivity.this.getString(R.string.load_user_data_error), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(VolleyError error) {
				Toast.makeText(MyDataActivity.this, MyDataActivity.this.getString(R.string.load_user_data_error), Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	@OnClick(R.id.user_detail)
	void gotoUserDetailActivity()
	{
		// Each row handler starts its target screen with a plain intent and no extras.
		Intent intent = new Intent(this, UserDetailActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.maintenace_order)
	void gotoMaintenaceOrderActivity()
	{
		Intent intent = new Intent(this, MaintenanceOrderListActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.insurance_order)
	void gotoInsuranceOrderActivity()
	{
		Intent intent = new Intent(this, InsuranceOrderListActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.book_order)
	void gotoBookOrderActivity()
	{
		Intent intent = new Intent(this, BookOrderListActivity.class);
		startActivity(intent);
	}
}
