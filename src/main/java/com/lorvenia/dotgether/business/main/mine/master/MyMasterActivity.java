/*
 * Fetches a ranked member list and splits it between a three-slot header and a scrolling list.
 * Entries 1 to 3 fill the header slots with avatar and charm, and entries from the fourth on go to
 * a MasterAdapter. The full response is kept in masters, which is shared by loadMasters,
 * updateTopThree and the header tap handling. A tap on a header slot or a list row opens that
 * member's personal homepage by invite code.
 */
package com.lorvenia.dotgether.business.main.mine.master;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.MasterListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class MyMasterActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MasterAdapter adapter;

    private ImageView firstAvatar;
    private ImageView secondAvatar;
    private ImageView thirdAvatar;
    private TextView firstCharm;
    private TextView secondCharm;
    private TextView thirdCharm;

    /**
     * Full ranked list from the last response, including the top three; it is null until a
     * response arrives, which the header tap checks account for.
     */
    private ArrayList<MasterListBean.Results> masters;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_master;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_my_master_back);
        RelativeLayout rlNo1 = findViewById(R.id.rl_my_master_no_1);
        RelativeLayout rlNo2 = findViewById(R.id.rl_my_master_no_2);
        RelativeLayout rlNo3 = findViewById(R.id.rl_my_master_no_3);
        firstAvatar = findViewById(R.id.iv_my_master_no_1);
        secondAvatar = findViewById(R.id.iv_my_master_no_2);
        thirdAvatar = findViewById(R.id.iv_my_master_no_3);
        firstCharm = findViewById(R.id.tv_my_master_no_1);
        secondCharm = findViewById(R.id.tv_my_master_no_2);
        thirdCharm = findViewById(R.id.tv_my_master_no_3);
        recyclerView = findViewById(R.id.rv_my_master);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        // The activity itself handles clicks for the back view and the three header slots; see
        // onClick.
        backView.setOnClickListener(this);
        rlNo1.setOnClickListener(this);
        rlNo2.setOnClickListener(this);
        rlNo3.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created here with an empty list and filled once loadMasters gets a response;
        // recyclerView was assigned in initViews.
        adapter = new MasterAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnMasterClickListener(new MasterAdapter.OnMasterClickListener() {
            @Override
            public void onMasterClick(MasterListBean.Results results, int position) {
                // List rows and header slots both navigate by the member's invite_code.
                ActivityNavigator.openPersonalHomepage(MyMasterActivity.this, results.invite_code);
            }
        });

        loadMasters();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_my_master_back:
                finish();
                break;
            case R.id.rl_my_master_no_1:
                // The size checks keep header taps from reading past the list. For example, with
                // only 2 members loaded, tapping slot 3 does nothing. Index 0 is rank 1.
                if (masters != null && masters.size() >= 1) {
                    ActivityNavigator.openPersonalHomepage(MyMasterActivity.this,
                            masters.get(0).invite_code);
                }
                break;
            case R.id.rl_my_master_no_2:
                if (masters != null && masters.size() >= 2) {
                    ActivityNavigator.openPersonalHomepage(MyMasterActivity.this,
                            masters.get(1).invite_code);
                }
                break;
            case R.id.rl_my_master_no_3:
                if (masters != null && masters.size() >= 3) {
                    ActivityNavigator.openPersonalHomepage(MyMasterActivity.this,
                            masters.get(2).invite_code);
                }
                break;
            default:
                break;
        }
    }

    private void loadMasters() {
        // The limit parameter caps the response at 50 members.
        String url = "https://staging.server.example/api/v1/member/members/charm-stars?limit=50";

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                // Failures are only logged, so the header and list keep whatever they showed
                // before.
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                // Parsing and all view updates are moved onto the UI thread, because views may
                // only be touched there.
                MyMasterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MasterListBean bean = MasterListBean.getBean(result);
                        // Copies into a new list so that removing the top three does not change
                        // bean.results, which is kept whole for the header.
                        final ArrayList<MasterListBean.Results> sublist = new ArrayList<>();
                        for (int i = 0; i < bean.results.size(); i++) {
                            sublist.add(bean.results.get(i));
                        }
                        // the first three are shown in the header, the list starts at the fourth
                        if (sublist.size() > 3) {
                            // Removing index 0 three times drops ranks 1 to 3. For example, 5
                            // results leave ranks 4 and 5, which the adapter labels 4 and 5. With
                            // 3 or fewer results the adapter is not given a list and keeps what it
                            // showed.
                            sublist.remove(0);
                            sublist.remove(0);
                            sublist.remove(0);
                            adapter.setMasters(sublist);
                        }

                        // Kept whole so that header taps and updateTopThree can index ranks 1 to
                        // 3.
                        masters = bean.results;
                        updateTopThree();
                    }
                });
            }
        });
    }

    /**
     * Fills the three header slots from the first three entries. The return at index 3 ends the
     * loop early, and a shorter list leaves the remaining slots unchanged.
     */
    private void updateTopThree() {
        for (int i = 0; i < masters.size(); i++) {
            switch (i) {
                case 0:
                    ImageLoader.loadAvatar(this, masters.get(i).profile.avatar, firstAvatar);
                    firstCharm.setText(masters.get(i).profile.charm);
                    break;
                case 1:
                    ImageLoader.loadAvatar(this, masters.get(i).profile.avatar, secondAvatar);
                    secondCharm.setText(masters.get(i).profile.charm);
                    break;
                case 2:
                    ImageLoader.loadAvatar(this, masters.get(i).profile.avatar, thirdAvatar);
                    thirdCharm.setText(masters.get(i).profile.charm);
                    break;
                default:
                    return;
            }
        }
    }
}
