/*
 * Hosts the four bottom tabs and the add menus of the main screen. A tab tap recolours the tab bar
 * through updateTabColors and swaps the matching fragment into the container. The centre add
 * button opens a full-screen popup that shows today's date and weekday. From that popup the user
 * can open the moment editor, or open a second popup that offers online or offline party creation.
 * Both popups share the popupWindow field, and every popup button is routed through the same
 * onClick. The back key must be pressed twice within two seconds to exit.
 */
package com.lorvenia.dotgether.business.main;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.business.main.home.HomeFragment;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationListFragment;
import com.lorvenia.dotgether.business.main.mine.MineFragment;
import com.lorvenia.dotgether.business.main.mine.personal.AuthenticationActivity;
import com.lorvenia.dotgether.business.main.party.PartyFragment;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.Calendar;

public class MainActivity extends BaseActivity {

    /**
     * Icon and label of each tab, in tab order; updateTabColors addresses them as positions 0 to
     * 3.
     */
    private ImageTextView tabIcon1, tabIcon2, tabIcon3, tabIcon4;
    private TextView tabText1, tabText2, tabText3, tabText4;
    /**
     * Holds whichever popup was shown last. dismissPopup closes only that one, so it must be set
     * before dismissPopup runs.
     */
    private PopupWindow popupWindow;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always falls
     * outside the two-second window.
     */
    private long lastBackPressTime;
    /**
     * Ordered so that DAY_OF_WEEK % 7 indexes it: Monday (2) picks index 2 and Friday (6) picks
     * index 6.
     */
    String[] weekDayNames = {"星期六", "星期天", "星期一", "星期二", "星期三", "星期四", "星期五"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // 默认第一个导航
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HomeFragment.newInstance())
                .commitAllowingStateLoss();

        LinearLayout tap1 = (LinearLayout) findViewById(R.id.bottom_tap_1);
        LinearLayout tap2 = (LinearLayout) findViewById(R.id.bottom_tap_2);
        LinearLayout tap3 = (LinearLayout) findViewById(R.id.bottom_tap_3);
        LinearLayout tap4 = (LinearLayout) findViewById(R.id.bottom_tap_4);

        tabIcon1 = (ImageTextView) findViewById(R.id.bottom_itv_1);
        tabIcon2 = (ImageTextView) findViewById(R.id.bottom_itv_2);
        tabIcon3 = (ImageTextView) findViewById(R.id.bottom_itv_3);
        tabIcon4 = (ImageTextView) findViewById(R.id.bottom_itv_4);

        tabText1 = (TextView) findViewById(R.id.bottom_tv_1);
        tabText2 = (TextView) findViewById(R.id.bottom_tv_2);
        tabText3 = (TextView) findViewById(R.id.bottom_tv_3);
        tabText4 = (TextView) findViewById(R.id.bottom_tv_4);

        TextView tvAdd = (TextView) findViewById(R.id.bottom_tv_add);

        tap1.setOnClickListener(this);
        tap2.setOnClickListener(this);
        tap3.setOnClickListener(this);
        tap4.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        updateTabColors(0);
        switchFragment(0);
    }

    /**
     * Position must be 0 to 3, the only values onClick and initData pass. Each call creates a new
     * fragment instance rather than reusing one.
     */
    private void switchFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = HomeFragment.newInstance();
                break;
            case 1:
                fragment = PartyFragment.newInstance();
                break;
            case 2:
                fragment = new LCIMConversationListFragment();
                break;
            case 3:
                fragment = MineFragment.newInstance();
                break;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, at the cost that this change may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Handles both the tab bar and the buttons inside the popups, since showAddMenu and
        // showAddPartyMenu register this activity as their click listener.
        switch (v.getId()) {
            case R.id.bottom_tap_1:
                updateTabColors(0);
                switchFragment(0);
                break;
            case R.id.bottom_tap_2:
                updateTabColors(1);
                switchFragment(1);
                break;
            case R.id.bottom_tv_add:
                showAddMenu();
                break;
            case R.id.bottom_tap_3:
                updateTabColors(2);
                switchFragment(2);
                break;
            case R.id.bottom_tap_4:
                updateTabColors(3);
                switchFragment(3);
                break;
            case R.id.ll_add_party:
                // Dismiss first: showAddPartyMenu overwrites popupWindow, so dismissing afterwards
                // would close the new menu instead of the add menu.
                dismissPopup();
                showAddPartyMenu();
                break;
            case R.id.ll_add_moments:
                ActivityNavigator.startActivity(this, AddMomentsActivity.class);
                dismissPopup();
                break;
            case R.id.itv_add_finish:
                dismissPopup();
                break;
            case R.id.tv_popupwindow_add_party_online:
                ActivityNavigator.openAddParty(this, "online");
                dismissPopup();
                break;
            case R.id.tv_popupwindow_add_party_offline:
                navigateToOfflineParty();
                dismissPopup();
                break;
            case R.id.tv_popupwindow_add_party_cancel:
                dismissPopup();
                break;
        }
    }

    /**
     * Resets all eight views to grey, then colours the chosen tab's icon and label blue; a
     * position outside 0 to 3 leaves every tab grey.
     */
    protected void updateTabColors(int position) {
        tabIcon1.setTextColor(0xff8C8C8C);
        tabIcon2.setTextColor(0xff8C8C8C);
        tabIcon3.setTextColor(0xff8C8C8C);
        tabIcon4.setTextColor(0xff8C8C8C);
        tabText1.setTextColor(0xff8C8C8C);
        tabText2.setTextColor(0xff8C8C8C);
        tabText3.setTextColor(0xff8C8C8C);
        tabText4.setTextColor(0xff8C8C8C);
        switch (position) {
            case 0:
                tabIcon1.setTextColor(0xff2EA8E7);
                tabText1.setTextColor(0xff2EA8E7);
                break;
            case 1:
                tabIcon2.setTextColor(0xff2EA8E7);
                tabText2.setTextColor(0xff2EA8E7);
                break;
            case 2:
                tabIcon3.setTextColor(0xff2EA8E7);
                tabText3.setTextColor(0xff2EA8E7);
                break;
            case 3:
                tabIcon4.setTextColor(0xff2EA8E7);
                tabText4.setTextColor(0xff2EA8E7);
                break;
        }
    }

    /**
     * Full-screen popup with a transparent background. Unlike the party menu it does not dim the
     * window, so its dismiss listener has nothing to restore.
     */
    private void showAddMenu() {
        View popupView = View.inflate(this, R.layout.popupwindow_add, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView tvAddDay = (TextView) popupView.findViewById(R.id.tv_add_day);
        TextView tvAddWeek = (TextView) popupView.findViewById(R.id.tv_add_week);
        LinearLayout llAddParty = (LinearLayout) popupView.findViewById(R.id.ll_add_party);
        LinearLayout llAddMoments = (LinearLayout) popupView.findViewById(R.id.ll_add_moments);
        ImageTextView itvAddFinish = (ImageTextView) popupView.findViewById(R.id.itv_add_finish);

        llAddParty.setOnClickListener(this);
        llAddMoments.setOnClickListener(this);
        itvAddFinish.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1, so that March shows as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        tvAddDay.setText(month + "月" + day + "日");
        // DAY_OF_WEEK runs 1..7 (Sunday..Saturday); Saturday wraps to index 0
        tvAddWeek.setText(weekDayNames[weekDay % 7]);

        // 外部点击事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }


    private void showAddPartyMenu() {
        // Dims the window before showing. The dismiss listener restores alpha 1 however the popup
        // closes, whether by a button or an outside touch.
        setWindowAlpha(0.7f);
        View popupView = View.inflate(this, R.layout.popupwindow_add_party, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView tvPopupOnline = (TextView) popupView.findViewById(R.id.tv_popupwindow_add_party_online);
        TextView tvPopupOffline = (TextView) popupView.findViewById(R.id.tv_popupwindow_add_party_offline);
        TextView tvPopupCancel = (TextView) popupView.findViewById(R.id.tv_popupwindow_add_party_cancel);

        tvPopupOnline.setOnClickListener(this);
        tvPopupOffline.setOnClickListener(this);
        tvPopupCancel.setOnClickListener(this);

        // 外部点击事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Requires a popup to have been shown, since popupWindow is null until then.
     */
    protected void dismissPopup() {
        popupWindow.dismiss();
    }

    // popupwindow 弹出时背景变透明
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // Full opacity clears the dim flag; any other alpha, such as the 0.7 used by the party
        // menu, sets it.
        if (params.alpha == 1.0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }

    // 退出事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held key, so holding back does not
        // count as a second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms exits. For example, presses at 10000 and 11500 ms exit,
        // while presses at 10000 and 12500 ms only show the toast again and restart the window.
        if ((currentTime - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
            // After finish, System.exit(0) ends the whole process rather than just this activity.
            System.exit(0);
        }
    }

    private void navigateToOfflineParty() {
        // Offline party creation is open only to profiles with is_identified set; other users are
        // sent to the authentication screen instead.
        if (BaseApplication.getInstance().getProfile().is_identified) {
            ActivityNavigator.openAddParty(this, "offline");
        } else {
            ActivityNavigator.startActivity(this, AuthenticationActivity.class);
        }
    }
}
