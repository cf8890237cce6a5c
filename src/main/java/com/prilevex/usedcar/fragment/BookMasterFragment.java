/*
 * Collects a car appraisal booking: a manufacturer and an area chosen from dialogs, an address, an
 * optional mobile number, and two checkboxes that lower the displayed price. submitData checks the
 * inputs in order and stops at the first failure with a toast. It then posts the order through
 * HttpClient while a progress dialog is shown. The reply either confirms the booking or returns an
 * order that is opened for payment, whose result comes back through onActivityResult. Both success
 * paths end in resetInputs, which restores the placeholder texts and the starting price of 150.
 */
package com.prilevex.usedcar.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.activity.ActivityUtil;
import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.bean.NameValues;
import com.prilevex.usedcar.dialog.BookAreaDialog;
import com.prilevex.usedcar.dialog.ManufacturerDialog;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import org.fenteno.common.util.StringUtil;
import org.json.JSONObject;

public class BookMasterFragment extends UmengFragment implements ManufacturerDialog.SelectionListener {

    /**
     * Both dialogs are created on the first click and kept, so later clicks reopen the same
     * instance.
     */
    private BookAreaDialog bookAreaDialog;
    private ManufacturerDialog manufacturerDialog;
    @InjectView(R.id.manufacturer)
    TextView manufacturerText;
    @InjectView(R.id.area)
    TextView areaText;
    @InjectView(R.id.address_text)
    EditText addressText;
    @InjectView(R.id.drive_car)
    CheckBox driveCar;
    @InjectView(R.id.persion_car)
    CheckBox persionCar;

    @InjectView(R.id.contact_mobile)
    EditText contactMobile;

    @InjectView(R.id.price)
    TextView priceText;

    /**
     * Displayed price: it starts at 150, drops by 50 while driveCar is checked and by 100 while
     * persionCar is checked, so with both checked it is 150 - 50 - 100 = 0. Only the checkbox
     * flags are sent to the server, not this value.
     */
    private int priceValue = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View masterView = inflater.inflate(R.layout.fragment_book_master, null);
        // The fields must be bound before showPrice, which writes to priceText.
        ButterKnife.inject(this, masterView);
        showPrice();
        return masterView;
    }

    private void showPrice() {
        // The integer gets a fixed ".00" suffix, so 100 shows as "100.00".
        priceText.setText(priceValue + ".00");
    }

    @OnClick(R.id.manufacturer_row)
    void manufacturerClick() {
        if (manufacturerDialog == null) {
            manufacturerDialog = new ManufacturerDialog(getActivity(), this);
        }
        manufacturerDialog.show();
    }

    @OnClick(R.id.area_row)
    void bookAreaClick() {
        if (bookAreaDialog == null) {
            bookAreaDialog = new BookAreaDialog(getActivity(), new BookAreaListener());
        }
        bookAreaDialog.show();
    }

    @OnClick(R.id.drive_car)
    void driveCarClick() {
        // isChecked already holds the new state when the click arrives, so checking subtracts and
        // unchecking adds back, for example 150 to 100 and back to 150.
        if (driveCar.isChecked()) {
            priceValue -= 50;
        } else {
            priceValue += 50;
        }
        showPrice();
    }

    @OnClick(R.id.persion_car)
    void persionCarClick() {
        // Same pattern with 100: from 150, checking this box alone gives 50.
        if (persionCar.isChecked()) {
            priceValue -= 100;
        } else {
            priceValue += 100;
        }
        showPrice();
    }

    @OnClick(R.id.submit_btn)
    void submitData() {

        String manufacturer = manufacturerText.getText().toString();
        // A label that still shows its placeholder text counts as no selection, the same as an
        // empty one.
        if (manufacturer.length() == 0 || manufacturer.equals(getString(R.string.select_manufacturer))) {
            Toast.makeText(getActivity(), getString(R.string.no_manufacturer_error), Toast.LENGTH_SHORT).show();
            return;
        }

        String area = areaText.getText().toString();
        if (area.length() == 0 || area.equals(getString(R.string.select_area))) {
            Toast.makeText(getActivity(), getString(R.string.no_area_select_error), Toast.LENGTH_SHORT).show();
            return;
        }

        String address = addressText.getText().toString();
        // The address is not trimmed, so input made only of spaces passes this check.
        if (address.length() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.address_empty_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The contact mobile is optional, but must be valid when given.
        String mobile = contactMobile.getText().toString();
        if (mobile.length() > 0) {
            if (!checkMobile(mobile)) {
                return;
            }
        }

        // The checkboxes are sent as flags of 1 when checked and 0 otherwise.
        int point = 0;
        if (driveCar.isChecked()) {
            point = 1;
        }
        int doBySelf = 0;
        if (persionCar.isChecked()) {
            doBySelf = 1;
        }

        // The dialog is dismissed in both callbacks once the fragment is still added.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.common_request_info), true);
        progressDialog.show();
        HttpClient.submitAppraisalOrder(manufacturer, area, point, doBySelf, address, mobile, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The screen may have been left or recreated while the request was on its way; its
                // answer is then dropped.
                if (!isAdded()) {
                    return;
                }
                try {
                    // When result is false, the server's desc is shown. When it is true with code
                    // 1, the booking is done without payment. Any other code needs a data object
                    // with orderId and price, which are passed to the pay activity. A missing key
                    // throws a JSONException, which is caught below and shown as the generic
                    // request error.
                    boolean result = response.getBoolean("result");
                    if (result) {
                        int code = response.getInt("code");
                        if (code == 1) {
                            showBookSuccess();
                            resetInputs();
                        } else {
                            JSONObject orderObject = response.getJSONObject("data");
                            String orderId = orderObject.getString("orderId");
                            String amount = orderObject.getString("price");
                            ActivityUtil.gotoPayActivityInFragment(BookMasterFragment.this, orderId,
                                    amount, "鉴车订单", "https://pay.example:8080/service/web/pay/genpayorder");
                        }
                    } else {
                        String desc = response.getString("desc");
                        Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                }
                // Reached after the parsed branch and after the caught exception alike.
                progressDialog.dismiss();
            }

            @Override
            public void onFail(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only for exactly 11 characters that StringUtil.isDigital accepts. Length is
     * checked first, so "123" gets the length message even though it is all digits. Each failure
     * shows its own toast, so the caller just returns.
     */
    private boolean checkMobile(String account) {
        Activity activity = getActivity();
        if (account.length() != 11) {
            Toast.makeText(activity, activity.getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!StringUtil.isDigital(account)) {
                Toast.makeText(activity, activity.getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * A separate listener is needed because the fragment's own onSelectDone already serves
     * ManufacturerDialog; an area selection only sets areaText.
     */
    class BookAreaListener implements BookAreaDialog.SelectionListener {

        @Override
        public void onSelectDone(NameValues item) {
            areaText.setText(item.getName());
        }
    }

    @Override
    public void onSelectDone(NameValues item) {
        String value = item.getName();
        // Choosing the entry whose name starts with this fixed prefix opens
        // InsuranceSearchActivity instead of filling the field, so manufacturerText keeps its
        // previous value.
        if (value.startsWith("历年出险查询")) {
            Intent intent = new Intent(getActivity(), InsuranceSearchActivity.class);
            startActivity(intent);
        } else {
            manufacturerText.setText(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 101 is handled. A "result" extra equal to
        // "pay_successed" ends the same way as code 1, and any other value leaves the inputs as
        // they are.
        if (requestCode == 100 && resultCode == 101) {
            String payResult = data.getExtras().getString("result");
            if ("pay_successed".equals(payResult)) {
                showBookSuccess();
                resetInputs();
            }
        }
    }

    /**
     * setChecked(false) does not go through the click handlers, so priceValue is set back to 150
     * directly and redrawn.
     */
    private void resetInputs() {

        areaText.setText(getString(R.string.select_area));
        manufacturerText.setText(getString(R.string.select_manufacturer));
        driveCar.setChecked(false);
        persionCar.setChecked(false);
        contactMobile.setText("");
        addressText.setText("");
        priceValue = 150;
        showPrice();
    }

    private void showBookSuccess() {
        Toast.makeText(BookMasterFragment.this.getActivity(), getString(R.string.book_car_success), Toast.LENGTH_SHORT).show();
    }
}
