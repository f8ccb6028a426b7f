/*
 * Shows a two-column grid of parties fetched page by page over HTTP, filtered by a gender tab and
 * by one of three status filters picked from a popup. Each tab or filter click stores a query
 * value in gender or status and calls loadParties(true), which clears the adapter and requests the
 * first page; reaching the bottom of the list calls loadParties(false), which follows the next
 * path from the last reply. Replies are parsed on the UI thread and appended to PartyListAdapter,
 * with nextUrl and page carrying the paging state between calls. The fragment registers on
 * EventBus when its view is created and unregisters in onDestroy, so a posted PartyChangeBean also
 * reloads the first page.
 */
package com.lorvenia.dotgether.business.main.party;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseFragment;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.bean.PartyListBean;
import com.lorvenia.dotgether.support.event.PartyChangeBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PartyFragment extends BaseFragment {

    /**
     * Index of the chosen popup filter, 1 to 3; it stays 0 until one is picked, and
     * showFilterPopup passes it to selectFilter so the rebuilt popup highlights it again.
     */
    private int filterType;

    private String status = "";

    /**
     * Gender query value written by selectGender: "1" when the male tab is chosen, "0" for the
     * female tab.
     */
    private String gender = "";

    private TextView maleText;

    private TextView femaleText;

    private ImageTextView filterButton;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;


    /**
     * Path of the next page from the last reply, prefixed with the host for load-more; empty means
     * no further request is made.
     */
    private String nextUrl;

    /**
     * Page value of the last reply that was appended; a reply carrying the same value is not
     * appended again.
     */
    private String page;

    private PartyListAdapter adapter;

    private PopupWindow filterPopup;

    /**
     * Popup entry views are looked up anew each time showFilterPopup builds the popup and are null
     * before the first one, so selectFilter with a nonzero index must only run after it.
     */
    private ImageTextView valueIcon;

    private TextView valueText;

    private ImageTextView nearbyIcon;

    private TextView nearbyText;

    private ImageTextView concernedIcon;

    private TextView concernedText;

    public PartyFragment() {
    }

    public static PartyFragment newInstance() {
        return new PartyFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_party, container, false);
    }

    @Override
    protected void initViews(View view) {
        maleText = (TextView) view.findViewById(R.id.tv_party_choose_male);
        femaleText = (TextView) view.findViewById(R.id.tv_party_choose_female);
        filterButton = (ImageTextView) view.findViewById(R.id.itv_party_filter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_party);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_party);

        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadParties(true);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, OrientationHelper.VERTICAL, false));
    }

    @Override
    protected void initData() {
        // The female tab is selected first, so the first request sends gender "0".
        selectGender(1);

        // Created before the first loadParties call below, which clears and then fills it.
        adapter = new PartyListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PartyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ActivityNavigator.openPartyDetail(getActivity(), adapter.parties.get(position).id);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more once the list can no longer scroll down, at its bottom;
                // loadParties returns at once when there is no next page.
                if (!PartyFragment.this.recyclerView.canScrollVertically(1)) {
                    loadParties(false);
                }
            }
        });

        loadParties(true);
    }

    @Override
    protected void handleClick(View view) {
        // Tabs and filter entries all reload from the first page after updating the query; the
        // three filter ids belong to the popup rows, whose click listener is set in
        // showFilterPopup.
        switch (view.getId()) {
            case R.id.tv_party_choose_male:
                selectGender(0);
                loadParties(true);
                break;
            case R.id.tv_party_choose_female:
                selectGender(1);
                loadParties(true);
                break;
            case R.id.itv_party_filter:
                showFilterPopup();

                break;
            case R.id.ll_party_filter_value:
                selectFilter(1);
                loadParties(true);
                dismissFilterPopup();

                break;
            case R.id.ll_party_filter_nearby:
                selectFilter(2);
                loadParties(true);
                dismissFilterPopup();
                break;
            case R.id.ll_party_filter_concerned:
                selectFilter(3);
                loadParties(true);
                dismissFilterPopup();
                break;
        }
    }

    /**
     * isRefresh true starts over from a first-page URL built from status and gender; false
     * requests nextUrl. In both cases the list stays disabled until the reply or error handler
     * re-enables it and stops the refresh spinner.
     */
    private void loadParties(final boolean isRefresh) {
        // The list stays disabled until a response or an error arrives.
        recyclerView.setEnabled(false);
        String url;
        if (isRefresh) {
            //refresh
            adapter.clear();
            nextUrl = "";
            page = "";
            url = "https://staging.eventapp.example/api/v1/activity/activity-main/detail-list?status="+ status + "&gender=" + gender;
        } else {
            //load more
            if (TextUtils.isEmpty(nextUrl)) {
                recyclerView.setEnabled(true);
                return;
            }

            // nextUrl holds only a path, so the host is prefixed here.
            url = "https://staging.eventapp.example" + nextUrl;
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String content) {
                LogUtil.debug(content);
                recyclerView.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                // A fragment left before the reply has no activity.
                if (getActivity() == null) {
                    return;
                }
                // The bean is parsed and the adapter changed on the UI thread, where view and
                // adapter changes must happen.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyListBean bean = PartyListBean.getBean(response);
                        // Only a reply whose page differs from the last appended one is added; a
                        // second reply carrying the same page, as from a repeated request, is
                        // dropped. nextUrl and page advance together with the appended results.
                        if (!bean.page.equals(page)) {
                            nextUrl = bean.next;
                            page = bean.page;

                            ArrayList<PartyDetailBean> parties = bean.results;
                            adapter.addParties(parties);
                        }

                        recyclerView.setEnabled(true);
                        refreshLayout.setRefreshing(false);
                    }
                });

            }
        });
    }


    /**
     * Greys both tabs, then highlights one: index 0 picks the male tab and sets gender "1", index
     * 1 picks the female tab and sets gender "0". Any other index leaves both tabs unselected and
     * gender unchanged.
     */
    private void selectGender(int index) {
        maleText.setSelected(false);
        maleText.setTextColor(Color.parseColor("#8C8C8C"));
        femaleText.setSelected(false);
        femaleText.setTextColor(Color.parseColor("#8C8C8C"));

        switch (index) {
            case 0:
                maleText.setSelected(true);
                maleText.setTextColor(Color.parseColor("#FFFFFF"));
                gender = "1";
                break;
            case 1:
                femaleText.setSelected(true);
                femaleText.setTextColor(Color.parseColor("#FFFFFF"));
                gender = "0";
                break;
        }
    }

    /**
     * Index 0 is the value before any filter is chosen, so it returns before touching the popup
     * views and nothing is highlighted. Otherwise all three entries are greyed and the chosen one
     * coloured: 1 sets status "2", 2 sets "1", 3 sets "3", and filterType keeps the index for the
     * next popup.
     */
    private void selectFilter(int index) {
        if (index == 0) {
            return;
        }

        valueIcon.setTextColor(Color.parseColor("#8C8C8C"));
        valueText.setTextColor(Color.parseColor("#8C8C8C"));
        nearbyIcon.setTextColor(Color.parseColor("#8C8C8C"));
        nearbyText.setTextColor(Color.parseColor("#8C8C8C"));
        concernedIcon.setTextColor(Color.parseColor("#8C8C8C"));
        concernedText.setTextColor(Color.parseColor("#8C8C8C"));

        switch (index) {
            case 1:
                valueIcon.setTextColor(Color.parseColor("#2EA8E7"));
                valueText.setTextColor(Color.parseColor("#2EA8E7"));
                status = "2";
                filterType = 1;
                break;
            case 2:
                nearbyIcon.setTextColor(Color.parseColor("#2EA8E7"));
                nearbyText.setTextColor(Color.parseColor("#2EA8E7"));
                status = "1";
                filterType = 2;
                break;
            case 3:
                concernedIcon.setTextColor(Color.parseColor("#2EA8E7"));
                concernedText.setTextColor(Color.parseColor("#2EA8E7"));
                status = "3";
                filterType = 3;
                break;
        }
    }

    /**
     * Builds a new popup on each call: the window behind is dimmed to alpha 0.7, and dismissing
     * restores full alpha. Being focusable and outside-touchable with a transparent background, a
     * touch outside closes it. The width is 300 pixels and the height wraps the rows. The entry
     * views must be assigned before selectFilter runs at the end.
     */
    private void showFilterPopup() {
        setWindowAlpha(0.7f);

        View view = View.inflate(getActivity(), R.layout.popupwindow_party_filter, null);
        filterPopup = new PopupWindow(view);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setWidth(300);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));

        LinearLayout valueLayout = (LinearLayout) view.findViewById(R.id.ll_party_filter_value);
        LinearLayout nearbyLayout = (LinearLayout) view.findViewById(R.id.ll_party_filter_nearby);
        LinearLayout concernedLayout = (LinearLayout) view.findViewById(R.id.ll_party_filter_concerned);

        valueIcon = (ImageTextView) view.findViewById(R.id.itv_party_filter_value);
        valueText = (TextView) view.findViewById(R.id.tv_party_filter_value);
        nearbyIcon = (ImageTextView) view.findViewById(R.id.itv_party_filter_nearby);
        nearbyText = (TextView) view.findViewById(R.id.tv_party_filter_nearby);
        concernedIcon = (ImageTextView) view.findViewById(R.id.itv_party_filter_concerned);
        concernedText = (TextView) view.findViewById(R.id.tv_party_filter_concerned);

        valueLayout.setOnClickListener(this);
        nearbyLayout.setOnClickListener(this);
        concernedLayout.setOnClickListener(this);

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        filterPopup.showAsDropDown(filterButton);

        selectFilter(filterType);
    }

    /**
     * filterPopup is the popup from the latest showFilterPopup call, whose rows are the only
     * source of the filter clicks that lead here.
     */
    protected void dismissFilterPopup() {
        filterPopup.dismiss();
    }


    /**
     * Sets the activity window's alpha and keeps FLAG_DIM_BEHIND in step: exactly 1.0 clears the
     * flag and any other value adds it. The change takes effect only once the attributes are
     * passed back through setAttributes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;

        if (lp.alpha == 1.0f) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }


    @Subscribe
    public void onPartyDetailChangeEvent(PartyChangeBean event) {
        // Any PartyChangeBean posted on the bus reloads the list from the first page.
        loadParties(true);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in createContentView, so the bus stops delivering
        // PartyChangeBean events to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
