/*
 * Shows a two-page search screen whose tab switcher sits in the action bar instead of the content
 * layout. Both tab buttons come from a tab bar that is inflated and set as the action bar's custom
 * view. Each button restyles both buttons and moves the ViewPager to its page. Swiping the pager
 * calls the same methods, so the button looks and the page stay matched whichever way the user
 * switches.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.fragment.FreeInsuranceListFragment;
import com.prilevex.usedcar.fragment.MaintenanceSearchFragement;

public class SearchActivity extends UmengBaseActivity {
    @InjectView(R.id.main_tab_pager)
    ViewPager tabContent;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Looked up by hand in the inflated tab bar rather than injected.
     */
    TextView maintenanceBtn;
    TextView insuranceBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_search);

        // Inflated without a parent because it is handed to the action bar as its custom view
        // below.
        View tabbar = getLayoutInflater().inflate(R.layout.search_tabbar, null);
        maintenanceBtn = (TextView) tabbar.findViewById(R.id.maintenance_btn);
        maintenanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maintenanceBtnClick();
            }
        });
        insuranceBtn = (TextView) tabbar.findViewById(R.id.insurance_btn);
        insuranceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insuranceBtnClick();
            }
        });
        // Hides the title so the custom tab bar takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(tabbar);

        // Injection must follow setContentView and come before initTabContent, which uses
        // tabContent.
        ButterKnife.inject(this);
        initTabContent();
    }

    /**
     * The selected tab gets blue text on a filled shape and the other gets white text on an
     * outline. A second call for the same page leaves the same state, so being re-entered from
     * onPageSelected changes nothing.
     */
    void maintenanceBtnClick() {
        maintenanceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_fill_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border_right);
        tabContent.setCurrentItem(0);
    }

    void insuranceBtnClick() {
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        insuranceBtn.setBackgroundResource(R.drawable.blue_fill_right);
        tabContent.setCurrentItem(1);
    }
    private void initTabContent() {
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // The pager asks only for positions below getCount, so only 0 and 1 reach here;
                // any other position would return null.
                Fragment frag = null;
                if (position == 0) {
                    frag = new MaintenanceSearchFragement();
                }
                else if (position == 1) {
                    frag = new FreeInsuranceListFragment();
                }
                return frag;
            }
        };
        tabContent.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both pages loaded, so switching tabs does not rebuild
        // them.
        tabContent.setOffscreenPageLimit(2);
        tabContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reuse the click handlers so the tab bar follows the page.
                if (position == 0) {
                    maintenanceBtnClick();
                }
                else if (position == 1) {
                    insuranceBtnClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
