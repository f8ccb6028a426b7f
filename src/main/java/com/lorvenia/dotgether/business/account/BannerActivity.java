/*
 * Shows a four-page image pager on the account entry screen, with four dot views marking the
 * current page and two buttons that open the login and registration screens. initViews binds the
 * views and click listeners. initData then decodes the four bitmaps, hands them to the pager
 * adapter and keeps the dots in step through a page-change listener that calls updateDots. The
 * back key is intercepted, so a single press only shows a warning and a second press soon after
 * closes the activity and ends the process.
 */
package com.lorvenia.dotgether.business.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.util.ActivityNavigator;

import java.util.ArrayList;

public class BannerActivity extends BaseActivity {

    private ViewPager bannerPager;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private BannerPagerAdapter adapter;
    /**
     * Time in milliseconds of the last back press that showed the warning. It starts at 0, so the
     * first press is always more than two seconds after it.
     */
    private long lastBackPressTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banner;
    }

    @Override
    protected void initViews() {
        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        TextView loginButton = (TextView) findViewById(R.id.tv_banner_login);
        TextView registerButton = (TextView) findViewById(R.id.tv_banner_register);
        dot1 = findViewById(R.id.v_dot_1);
        dot2 = findViewById(R.id.v_dot_2);
        dot3 = findViewById(R.id.v_dot_3);
        dot4 = findViewById(R.id.v_dot_4);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The list order fixes the page order, and pages 0 to 3 map to dot1 to dot4 in updateDots.
        Bitmap banner1 = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_1);
        Bitmap banner2 = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_2);
        Bitmap banner3 = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_3);
        Bitmap banner4 = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_4);
        ArrayList<Bitmap> banners = new ArrayList<>();
        banners.add(banner1);
        banners.add(banner2);
        banners.add(banner3);
        banners.add(banner4);
        adapter = new BannerPagerAdapter(this, banners);
        bannerPager.setAdapter(adapter);
        // Marks the first page as selected before the listener is attached, so the dots are
        // correct before any swipe.
        updateDots(0);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_banner_login:
                ActivityNavigator.startActivity(this, LoginActivity.class);
                break;
            case R.id.tv_banner_register:
                ActivityNavigator.startActivity(this, RegisterActivity.class);
                break;
        }
    }

    /**
     * Resets all four dots to the plain shape before highlighting one, so exactly one dot is
     * selected for positions 0 to 3. Any other position leaves all four plain.
     */
    public void updateDots(int selected) {
        dot1.setBackgroundResource(R.drawable.shape_dot);
        dot2.setBackgroundResource(R.drawable.shape_dot);
        dot3.setBackgroundResource(R.drawable.shape_dot);
        dot4.setBackgroundResource(R.drawable.shape_dot);
        switch (selected) {
            case 0:
                dot1.setBackgroundResource(R.drawable.shape_dot_selected);
                break;
            case 1:
                dot2.setBackgroundResource(R.drawable.shape_dot_selected);
                break;
            case 2:
                dot3.setBackgroundResource(R.drawable.shape_dot_selected);
                break;
            case 3:
                dot4.setBackgroundResource(R.drawable.shape_dot_selected);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so holding back does not run confirmExit
        // repeatedly. Returning true consumes the key, so the default back handling does not close
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Exits only when back is pressed a second time within two seconds
    private void confirmExit() {
        // Example: a press at 10000 ms stores 10000. A second press at 11500 gives 1500, which is
        // not above 2000, so the activity finishes and the process exits. A second press at 12500
        // gives 2500, which only shows the toast again and stores a new time.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

}
