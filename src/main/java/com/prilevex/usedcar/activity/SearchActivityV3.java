/*
 * Shows four pages in a ViewPager and switches them with a four-button tab bar placed in the
 * action bar in place of the title. onCreate inflates the tab bar, wires each button to its click
 * method, injects tabContent and then builds the pager, so injection must come before
 * initTabContent. Each click method restyles all four buttons and moves the pager to its index (0
 * maintenance, 1 insurance, 2 book, 3 price). The page listener calls the same methods when the
 * user swipes, so the highlighted button and the shown page stay in step whichever one the user
 * touches.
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
import com.prilevex.usedcar.fragment.AuditPriceFragment;
import com.prilevex.usedcar.fragment.BookMasterFragment;
import com.prilevex.usedcar.fragment.FreeInsuranceListFragment;
import com.prilevex.usedcar.fragment.MaintenanceSearchFragement;

public class SearchActivityV3 extends UmengBaseActivity {
    /**
     * Set by ButterKnife.inject in onCreate and null before that call; every click method and
     * initTabContent dereference it.
     */
    @InjectView(R.id.main_tab_pager)
    ViewPager tabContent;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * These four buttons live in the inflated tab bar, not in the content layout, so onCreate
     * looks them up on that view instead of injecting them.
     */
    TextView maintenanceBtn;
    TextView insuranceBtn;
    TextView bookBtn;
    TextView priceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_search);

        // Inflated with no parent because setCustomView attaches it to the action bar below.
        View tabbar = getLayoutInflater().inflate(R.layout.search_tabbarv3, null);
        maintenanceBtn = (TextView)tabbar.findViewById(R.id.maintenance_btn);
        maintenanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maintenanceBtnClick();
            }
        });
        insuranceBtn = (TextView)tabbar.findViewById(R.id.insurance_btn);
        insuranceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insuranceBtnClick();
            }
        });
        bookBtn = (TextView)tabbar.findViewById(R.id.book_btn);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookBtnClick();
            }
        });
        priceBtn = (TextView)tabbar.findViewById(R.id.price_btn);
        priceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceBtnclick();
            }
        });

        // With the title hidden and the custom view shown, the tab bar takes the title's place in
        // the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(tabbar);

        // Must run after setContentView, which supplies main_tab_pager, and before initTabContent,
        // which would otherwise call setAdapter on a null field.
        ButterKnife.inject(this);

        initTabContent();
    }


    /**
     * The selected button gets main_blue text on a filled drawable and the others get white text
     * on a border drawable; the first and last buttons use _left and _right drawables so the row
     * keeps its rounded ends.
     */
    void maintenanceBtnClick(){
        maintenanceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_fill_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border);
        bookBtn.setTextColor(getResources().getColor(R.color.white));
        bookBtn.setBackgroundResource(R.drawable.blue_border);
        priceBtn.setTextColor(getResources().getColor(R.color.white));
        priceBtn.setBackgroundResource(R.drawable.blue_border_right);
        // A tap reaches this method twice: once from the listener and again from onPageSelected
        // when the page changes, both times with the same styles and index.
        tabContent.setCurrentItem(0);
    }
    void insuranceBtnClick(){
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        insuranceBtn.setBackgroundResource(R.drawable.blue_fill);
        bookBtn.setTextColor(getResources().getColor(R.color.white));
        bookBtn.setBackgroundResource(R.drawable.blue_border);
        priceBtn.setTextColor(getResources().getColor(R.color.white));
        priceBtn.setBackgroundResource(R.drawable.blue_border_right);
        tabContent.setCurrentItem(1);
    }
    void bookBtnClick(){
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border);
        bookBtn.setTextColor(getResources().getColor(R.color.main_blue));
        bookBtn.setBackgroundResource(R.drawable.blue_fill);
        priceBtn.setTextColor(getResources().getColor(R.color.white));
        priceBtn.setBackgroundResource(R.drawable.blue_border_right);
        tabContent.setCurrentItem(2);
    }
    void priceBtnclick(){
        maintenanceBtn.setTextColor(getResources().getColor(R.color.white));
        maintenanceBtn.setBackgroundResource(R.drawable.blue_border_left);
        insuranceBtn.setTextColor(getResources().getColor(R.color.white));
        insuranceBtn.setBackgroundResource(R.drawable.blue_border);
        bookBtn.setTextColor(getResources().getColor(R.color.white));
        bookBtn.setBackgroundResource(R.drawable.blue_border);
        priceBtn.setTextColor(getResources().getColor(R.color.main_blue));
        priceBtn.setBackgroundResource(R.drawable.blue_fill_right);
        tabContent.setCurrentItem(3);
    }

    private void initTabContent() {
        // prepare view pager and adapter.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // Must match the four buttons and the indices 0 to 3 used by the click methods and
                // onPageSelected.
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                // Any position outside 0 to 3 returns null, but with a count of 4 the pager never
                // asks for one.
                Fragment frag = null;
                if (position == 0)
                    frag = new MaintenanceSearchFragement();
                else if (position == 1)
                    frag = new FreeInsuranceListFragment();
                else if (position == 2)
                    frag = new BookMasterFragment();
                else if (position == 3)
                    frag = new AuditPriceFragment();
                return frag;
            }
        };

        tabContent.setAdapter(pagerAdapter);
        // Keeps pages up to two away from the current one alive; from page 1 that is 1-2 clamped
        // to 0 through 1+2=3, so all four pages stay alive, while from page 0 page 3 is dropped.
        tabContent.setOffscreenPageLimit(2);
        tabContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Maps the swiped-to page back to its button, so the tab bar follows swipes the
                // same way it follows taps.
                if(position==0) {
                    maintenanceBtnClick();
                }else if(position==1) {
                    insuranceBtnClick();
                }else if(position==2){
                    bookBtnClick();
                }else if(position==3){
                    priceBtnclick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}
