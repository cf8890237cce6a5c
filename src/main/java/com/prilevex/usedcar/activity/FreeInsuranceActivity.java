package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilevex.usedcar.R;

/**
 * Shows the free insurance page given by the "url" extra.
 */
public class FreeInsuranceActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_free_insurance);

        WebView webView = (WebView) findViewById(R.id.free_insurance_web);
        // Links and redirects of the page open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
