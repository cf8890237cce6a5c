package com.prilevex.usedcar.activity;

import android.os.Bundle;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.fragment.InsuranceSearchFragment;

/**
 * Hosts the insurance history search. The fragment starts the camera, gallery, editor and pay
 * screens with its own startActivityForResult, so their results reach it through this activity's
 * fragment manager.
 */
public class InsuranceSearchActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_insurance_search);

        // After recreation the fragment manager restores the fragment by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.insurance_search_container, new InsuranceSearchFragment())
                    .commit();
        }
    }
}
