/*
 * Shows moment photos in a three-column grid, loaded page by page. The first page loads on start,
 * and each following page loads when scrolling settles at the bottom. Each reply gives the path of
 * the next page and the label of its own page. nextPageUrl and currentPage hold these between
 * requests and decide whether another request is made and whether a reply is appended. Tapping a
 * cell passes that item to ActivityNavigator.openMomentsAlbum.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.MomentsAlbumListBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

public class MomentsAlbumActivity extends BaseActivity {

    private RecyclerView albumList;
    private AlbumAdapter adapter;

    /**
     * Server path of the next page, joined to the host in loadAlbum; when it is empty, scrolling
     * to the bottom makes no request.
     */
    private String nextPageUrl;
    /**
     * Label of the last page appended, used to drop a reply for a page already shown.
     */
    private String currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments_album;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_moments_album_detail_back);
        albumList = findViewById(R.id.rv_moments_album);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        albumList.setLayoutManager(layoutManager);


        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setupStatusBar();

        adapter = new AlbumAdapter(this);
        albumList.setAdapter(adapter);
        // Runs on every scroll-state change, so reaching the bottom can call loadAlbum more than
        // once; the page check in loadAlbum keeps the same results from being added twice.
        albumList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once the bottom is reached
                if (!albumList.canScrollVertically(1)) {
                    loadAlbum(false);
                }
            }
        });
        adapter.setListener(new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is read from the adapter's list at the tapped position.
                ActivityNavigator.openMomentsAlbum(MomentsAlbumActivity.this,
                        adapter.items.get(position));
            }
        });

        loadAlbum(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_moments_album_detail_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadAlbum(final boolean isFirstPage) {
        // Disabled while a request is pending and re-enabled once a reply is handled or when no
        // request is made.
        albumList.setEnabled(false);
        String url;
        if (isFirstPage) {
            // A first-page load clears the grid and the paging state, so the reply is added from
            // scratch.
            adapter.clear();
            nextPageUrl = "";
            currentPage = "";
            url = "https://staging.server.example/api/v1/moment/moments/photo-album";
        } else {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                // nextPageUrl holds only a path, so it is appended to the host.
                url = "https://staging.server.example" + nextPageUrl;
            } else {
                albumList.setEnabled(true);
                return;
            }
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                MomentsAlbumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MomentsAlbumListBean bean = MomentsAlbumListBean.getBean(result);
                        // A reply for the page already appended is skipped. For example, two
                        // bottom-reached events can both request page 2, and only the first reply
                        // adds its photos.
                        if (!bean.page.equals(currentPage)) {
                            nextPageUrl = bean.next;
                            currentPage = bean.page;
                            adapter.addAlbums(bean.results);
                        }
                        albumList.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * From Lollipop on, clears the translucent flags and enables system bar backgrounds, which
     * setStatusBarColor needs in order to take effect; older versions keep the default bar.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }
}
