/*
 * Displays one moment, identified by the "id" intent extra, with its header, photos and two
 * tabbed, paged lists of likes and comments. handleIntent stores the id, and initData selects the
 * likes tab and fetches the moment. On the UI thread the response is parsed, and bindMoment fills
 * the header, creates both adapters with end-of-list paging and loads their first pages. Liking or
 * unliking posts to the server and, after a 200 reply, refreshes the likes list. A
 * CommentSubmitBean arriving on EventBus switches to the comments tab and reloads the comments.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.CommentListBean;
import com.lorvenia.dotgether.support.bean.LikeListBean;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.support.event.CommentSubmitBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MomentsDetailActivity extends BaseActivity {

    private String momentId;

    /**
     * Null until the first fetch is handled; the like click checks for that, while bindMoment and
     * the paging methods assume it is set.
     */
    private MomentsBean moment;

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private RecyclerView albumView;
    private ImageView imageView;
    private TextView likeCountView;
    private TextView commentCountView;
    private View likeTab;
    private View commentTab;
    private RecyclerView likeList;
    private RecyclerView commentList;

    private LikeListAdapter likeAdapter;
    private CommentAdapter commentAdapter;

    /**
     * Paging state for each list: the next URL is the server path of the following page, and empty
     * means there are no more pages. The page field holds the last accepted page, so the same
     * response is not appended twice.
     */
    private String likeNextUrl;
    private String likePage;
    private String commentNextUrl;
    private String commentPage;

    @Override
    protected int getLayoutId() {
        // Registration is done here, when BaseActivity asks for the layout, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        return R.layout.activity_moments_detail;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_moments_detail_back);
        avatarView = findViewById(R.id.iv_moments_detail_avatar);
        nameView = findViewById(R.id.tv_moments_detail_name);
        timeView = findViewById(R.id.tv_moments_detail_time);
        contentView = findViewById(R.id.tv_moments_detail_content);
        albumView = findViewById(R.id.rv_moments_detail_album);
        // Three columns for the multi-photo grid that bindHeader fills.
        GridLayoutManager albumLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        albumView.setLayoutManager(albumLayoutManager);
        imageView = findViewById(R.id.iv_moments_detail_image);
        likeCountView = findViewById(R.id.tv_moments_detail_like);
        commentCountView = findViewById(R.id.tv_moments_detail_comment);
        likeTab = findViewById(R.id.v_moments_detail_like);
        commentTab = findViewById(R.id.v_moments_detail_comment);
        RelativeLayout likeLayout = findViewById(R.id.rl_moments_detail_like);
        likeList = findViewById(R.id.rv_moments_detail_like);
        LinearLayoutManager likeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        likeList.setLayoutManager(likeLayoutManager);
        RelativeLayout commentLayout = findViewById(R.id.rl_moments_detail_comment);
        commentList = findViewById(R.id.rv_moments_detail_comment);
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(commentLayoutManager);
        LinearLayout like = findViewById(R.id.ll_moments_detail_like);
        LinearLayout comment = findViewById(R.id.ll_moments_detail_comment);

        // All these clicks go to onClick, which dispatches by view id.
        backView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        like.setOnClickListener(this);
        comment.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        momentId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        // Tab 1 shows the likes list and tab 2 the comments list.
        switchTab(1);
        loadMoments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_moments_detail_back:
                finish();
                break;
            case R.id.ll_moments_detail_like:
                // Users cannot like their own moments; nothing happens before the moment has loaded
                if (moment != null && !moment.member.invite_code.equals(BaseApplication.getInstance().getProfile().invite_code)) {
                    // is_like picks the request; the local flag and count change only after the
                    // server replies 200.
                    if (moment.is_like) {
                        unlikeMoment(moment.id);
                    } else {
                        likeMoment(moment.id);
                    }
                }
                break;
            case R.id.ll_moments_detail_comment:
                // Opens the comment screen; a CommentSubmitBean arriving later on EventBus
                // refreshes the comments tab through onCommentSubmitEvent.
                ActivityNavigator.openComment(this, momentId);
                break;
            case R.id.rl_moments_detail_like:
                switchTab(1);
                break;
            case R.id.rl_moments_detail_comment:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Any value other than 1 or 2 leaves both tabs as they are.
     */
    private void switchTab(int tab) {
        switch (tab) {
            case 1:
                likeTab.setVisibility(View.VISIBLE);
                commentTab.setVisibility(View.GONE);
                likeList.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.GONE);
                break;
            case 2:
                likeTab.setVisibility(View.GONE);
                commentTab.setVisibility(View.VISIBLE);
                likeList.setVisibility(View.GONE);
                commentList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void loadMoments() {
        // momentId comes from the intent extra, so it must be set by handleIntent before initData
        // runs.
        String url = "https://server.example/api/v1/moment/moments/" + momentId;
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                // Parsing and binding run on the UI thread because bindMoment touches views.
                MomentsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moment = MomentsBean.getBean(res);
                        bindMoment();
                    }
                });
            }
        });
    }

    private void bindMoment() {
        bindHeader();

        // The adapters are created only after the moment has loaded, because loadLikes and
        // loadComments need moment.id and use these adapters; calling bindMoment again replaces
        // them.
        likeAdapter = new LikeListAdapter(this);
        likeList.setAdapter(likeAdapter);
        likeList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list is at its end (or the page fits),
                // so a further page is requested whenever scrolling changes state there.
                if (!likeList.canScrollVertically(1)) {
                    loadLikes(false);
                }
            }
        });
        likeAdapter.setOnItemClickListener(new LikeListAdapter.LikeItemClickListener() {
            @Override
            public void onItemClick(LikeListBean.Results like, int position) {
                ActivityNavigator.openPersonalHomepage(MomentsDetailActivity.this, like.member.invite_code);
            }
        });
        // true clears the list and its paging state, then requests the first page.
        loadLikes(true);

        commentAdapter = new CommentAdapter(this);
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!commentList.canScrollVertically(1)) {
                    loadComments(false);
                }
            }
        });
        loadComments(true);
    }

    private void bindHeader() {
        ImageLoader.loadAvatar(this, moment.member.profile.avatar, avatarView);
        nameView.setText(moment.member.profile.nickname);
        timeView.setText(formatTime(moment.created_time));
        contentView.setText(moment.content);
        // For example, three photos show the three-column grid, a single photo shows the one image
        // view, and no photos hide both.
        if (moment.photos.size() > 1) {
            albumView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            PhotoAdapter adapter = new PhotoAdapter(this);
            albumView.setAdapter(adapter);
            adapter.addPhotos(moment.photos);
        } else if (moment.photos.size() == 1) {
            albumView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.load(this, moment.photos.get(0).url, imageView);
        } else {
            albumView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    // The timestamp is in seconds; append "000" to get milliseconds
    private String formatTime(String timestamp) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(timestamp).append("000");

        // The header shows only month and day, with no relative time as in the comment rows.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        long lt = Long.valueOf(stringBuffer.toString());
        Date date = new Date(lt);
        return sdf.format(date);
    }

    private void loadLikes(boolean refresh) {
        // The list is disabled while a request is in flight. It is enabled again when a response
        // is handled, or at once when there is no next page.
        likeList.setEnabled(false);

        String url;
        if (refresh) {
            likeAdapter.clear();
            likeNextUrl = "";
            likePage = "";
            // First page of this moment's likes.
            url = "https://server.example/api/v1/moment/moments/" + moment.id + "/likes";
        } else {
            if (TextUtils.isEmpty(likeNextUrl)) {
                likeList.setEnabled(true);
                return;
            } else {
                // The next value is a path, so the host is put in front of it.
                url = "https://server.example" + likeNextUrl;
            }
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                MomentsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LikeListBean likes = LikeListBean.getBean(res);

                        // A response whose page equals the last accepted one is dropped, so two
                        // end-of-scroll triggers for the same next URL append that page once. The
                        // count label is updated either way.
                        if (!likes.page.equals(likePage)) {
                            likeNextUrl = likes.next;
                            likePage = likes.page;
                            likeAdapter.addResults(likes.results);
                        }
                        likeList.setEnabled(true);

                        // The label shows the total count the server reports, not the page size.
                        likeCountView.setText("喜欢(" + likes.count + ")");
                    }
                });
            }
        });
    }

    private void loadComments(boolean refresh) {
        commentList.setEnabled(false);

        String url;
        if (refresh) {
            commentAdapter.clearComments();
            commentNextUrl = "";
            commentPage = "";
            // First page of this moment's comments.
            url = "https://server.example/api/v1/moment/moments/" + moment.id + "/comments";
        } else {
            if (TextUtils.isEmpty(commentNextUrl)) {
                commentList.setEnabled(true);
                return;
            } else {
                url = "https://server.example" + commentNextUrl;
            }
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                MomentsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommentListBean comments = CommentListBean.getBean(res);

                        // Same duplicate-page guard as for likes; addComments also skips single
                        // comments that are already listed.
                        if (!comments.page.equals(commentPage)) {
                            commentNextUrl = comments.next;
                            commentPage = comments.page;
                            commentAdapter.addComments(comments.results);
                        }
                        commentList.setEnabled(true);

                        // Like the likes label, this shows the total number of comments.
                        commentCountView.setText("评论(" + comments.count + ")");
                    }
                });
            }
        });
    }

    private void likeMoment(String id) {
        // Posted with an empty JSON body; the moment id in the path names the target.
        String url = "/api/v1/moment/moments/" + id + "/like";
        HttpRequest.postJson("https://server.example" + url, "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                if (code == 200) {
                    MomentsDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moment.is_like = true;
                            // The count is changed locally so the label updates at once; the
                            // refresh below rewrites the label with the server's total when its
                            // first page arrives.
                            moment.like_count++;

                            likeCountView.setText("喜欢(" + moment.like_count + ")");

                            loadLikes(true);
                        }
                    });
                }
            }
        });
    }

    private void unlikeMoment(String id) {
        // Mirrors likeMoment: the same empty-body post to the unlike path, then the local state
        // and list are updated on a 200 reply.
        String url = "/api/v1/moment/moments/" + id + "/unlike";
        HttpRequest.postJson("https://server.example" + url, "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                if (code == 200) {
                    MomentsDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moment.is_like = false;
                            // Decremented to match the unlike; the refresh below then puts in the
                            // server's total.
                            moment.like_count--;

                            likeCountView.setText("喜欢(" + moment.like_count + ")");

                            loadLikes(true);
                        }
                    });
                }
            }
        });
    }

    @Subscribe
    public void onCommentSubmitEvent(CommentSubmitBean event) {
        // Posted to the UI thread because EventBus delivers a @Subscribe method with no thread
        // mode on the thread that posted the event. The refresh uses commentAdapter, which exists
        // only after bindMoment has run.
        MomentsDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchTab(2);
                loadComments(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in getLayoutId, so this activity gets no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
