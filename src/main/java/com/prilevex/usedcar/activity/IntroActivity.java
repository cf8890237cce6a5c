/*
 * Runs a one-time swipe-through intro and then hands off to the login or the main screen. onCreate
 * records in shared preferences that the app has been run, binds the views, adds one indicator dot
 * per real picture and starts the pager on the first real page. The picture table has a 0 entry at
 * each end. onPageSelected bounces page 0 back to page 1 and moves the focused dot as pages
 * change. On reaching the last entry it opens the next screen and finishes.
 */
package com.prilevex.usedcar.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.app.UsedCarApplication;
import com.prilevex.usedcar.bean.AppConstances;
import com.prilevex.usedcar.fragment.SplashImageFragment;

public class IntroActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Entries 1 to 3 are the pictures. The 0 at index 0 and the 0 at the last index are padding
     * pages that name no raw resource, so the pager has five pages but only three dots.
     */
    private int[] images = {0, R.raw.splash_page1, R.raw.splash_page2, R.raw.splash_page3, 0};

    @InjectView(R.id.intro_photos)
    ViewPager multiPhotoView;
    @InjectView(R.id.view_group)
    LinearLayout group;
    private ImageView[] tips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // 标记应用已不是首次运行
        SharedPreferences prefs = UsedCarApplication.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppConstances.FIRST_RUN, false);
        // commit writes synchronously, so the flag is stored before the layout is even set and
        // stays false however this screen ends.
        editor.commit();


        setContentView(R.layout.activity_intro_photo);
        ButterKnife.inject(this);


        // There is one dot per real picture: 5 entries minus the two padding ones gives 3. Dot 0
        // starts focused because the pager opens on page 1.
        tips = new ImageView[images.length - 2];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;

            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }


        multiPhotoView.setOnPageChangeListener(this);
        multiPhotoView.setAdapter(new MultiPhotoAdapter(getSupportFragmentManager()));
        // A limit equal to the full page count keeps every fragment alive, not just the neighbours
        // of the current page.
        multiPhotoView.setOffscreenPageLimit(images.length);
        multiPhotoView.setCurrentItem(1);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int page) {
        // 跳过首页
        if (page == 0) {
            multiPhotoView.setCurrentItem(1, true);
        }

        // Pages 1 to tips.length map to dot page - 1. For example, selecting page 2 focuses
        // tips[1] and unfocuses the other two, while the padding pages leave the dots unchanged.
        if (page > 0 && page <= tips.length) {
            for (int i = 0; i < tips.length; i++) {
                if (i == page - 1) {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }

        // Swiping onto the trailing padding page, index 4, ends the intro. The "login" extra,
        // false when absent, chooses the login screen when false and the main screen when true.
        if (page == images.length - 1) {
            boolean login = getIntent().getBooleanExtra("login", false);
            if (!login) {
                ActivityUtil.gotoLoginActivity(this);
                finish();
            } else {
                ActivityUtil.gotoMainActivity(this);
                finish();
            }
            finish();
        }
    }

    class MultiPhotoAdapter extends FragmentPagerAdapter {

        public MultiPhotoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            SplashImageFragment fragment = new SplashImageFragment();
            fragment.setImageResource(images[index]);
            return fragment;
        }

        @Override
        public int getCount() {
            return images.length;
        }

    }
}
