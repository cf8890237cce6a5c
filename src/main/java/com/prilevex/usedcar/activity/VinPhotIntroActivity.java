package com.prilevex.usedcar.activity;

import android.os.Bundle;

import com.prilevex.usedcar.R;

/**
 * Shows where the VIN (车架号) can be found on a car.
 */
public class VinPhotIntroActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_vin_photo_intro);
    }
}
