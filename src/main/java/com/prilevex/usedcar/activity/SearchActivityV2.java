/*
 * Shows a three-page search screen (maintenance search, free insurance list and booking) whose tab
 * switcher sits in the action bar. The three buttons come from an inflated tab bar that is set as
 * the action bar's custom view. Each button restyles all three buttons and moves the ViewPager to
 * its index. onPageSelected maps a swiped page back to the same method, so the tab bar and the
 * pager stay in agreement whichever one the user uses.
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
import com.prilevex.usedcar.fragment.BookMasterFragment;
import com.prilevex.usedcar.fragment.FreeInsuranceListFragment;
import com.prilevex.usedcar.fragment.MaintenanceSearchFragement;

public class SearchActivityV2 extends UmengBaseActivity {
    @InjectView(R.id.main_tab_pager)
    ViewPager tabContent;
    private FragmentPagerAdapter pagerAdapter;
    TextView maintenanceBtn;
    TextView insuranceBtn;
    /**
     * The third tab is found by hand in the inflated tab bar, like the other two.
     */
    TextView bookBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The content layout holds only the pager; the three buttons live in the tab bar inflated
        // next.
        setContentView(R.layout.activity_search);

        // Inflated without a parent because it becomes the action bar's custom view.
        View tabbar = getLayoutInflater().inflate(R.layout.search_tabbarv2, null);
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
        bookBtn = (TextView) tabbar.findViewById(R.id.book_btn);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookBtnClick();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(tabbar);

        // Injection must follow setContentView and come before initTabContent, which uses
        // tabContent.
        ButterKnife.inject(this);
        initTabContent();
    }

    /**
     * Exactly one button gets blue text on a filled shape. The middle button uses the plain
     * blue_border and blue_fill shapes, while the outer buttons use their left and right variants.
     */
    void maintenanceBtnClick() {
        maintenanceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_fill_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border);
        bookBtn.setTextColor(getResources().getColor(R.color.white));
        bookBtn.setBackgroundResource(R.drawable.blue_border_right);
        tabContent.setCurrentItem(0);
    }

    void insuranceBtnClick() {
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        insuranceBtn.setBackgroundResource(R.drawable.blue_fill);
        bookBtn.setTextColor(getResources().getColor(R.color.white));
        bookBtn.setBackgroundResource(R.drawable.blue_border_right);
        tabContent.setCurrentItem(1);
    }

    /**
     * Marks the booking tab as selected and outlines the other two.
     */
    void bookBtnClick() {
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border);
        bookBtn.setTextColor(getResources().getColor(R.color.main_blue));
        bookBtn.setBackgroundResource(R.drawable.blue_fill_right);
        tabContent.setCurrentItem(2);
    }
    private void initTabContent() {
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 map to the maintenance, insurance and booking fragments; a
                // getCount of 3 keeps any other position from being requested.
                Fragment frag = null;
                if (position == 0) {
                    frag = new MaintenanceSearchFragement();
                }
                else if (position == 1) {
                    frag = new FreeInsuranceListFragment();
                }
                else if (position == 2) {
                    frag = new BookMasterFragment();
                }
                return frag;
            }
        };
        tabContent.setAdapter(pagerAdapter);
        // A limit of 2 keeps pages within two of the current one loaded, which with three pages
        // covers all of them from any position: on page 0, pages 1 and 2 both stay loaded.
        tabContent.setOffscreenPageLimit(2);
        tabContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping calls the same click method as tapping the tab, so the button styles and
                // the pager index stay in sync.
                if (position == 0) {
                    maintenanceBtnClick();
                }
                else if (position == 1) {
                    insuranceBtnClick();
                }
                else if (position == 2) {
                    bookBtnClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
