/*
 * Shows one album photo with its title and the text of the moment it came from. The item arrives
 * whole as a Serializable "bean" extra. bindData reads it after setupStatusBar has colored the
 * status bar black. Both the back view and the next area just close the screen.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.MomentsAlbumListBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class MomentsAlbumDetailActivity extends BaseActivity {

    private TextView titleText;
    private ImageView imageView;
    private TextView contentText;

    /**
     * Taken from the intent's "bean" extra; bindData dereferences it and its moment, so both must
     * be present.
     */
    private MomentsAlbumListBean.Results album;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments_album_detail;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_moments_album_detail_back);
        titleText = findViewById(R.id.tv_moments_album_detail_title);
        imageView = findViewById(R.id.iv_moments_album_detail_image);
        LinearLayout nextLayout = findViewById(R.id.ll_moments_album_detail_next);
        contentText = findViewById(R.id.tv_moments_album_detail_content);


        backView.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        album = (MomentsAlbumListBean.Results)intent.getSerializableExtra("bean");
    }

    @Override
    protected void initData() {
        setupStatusBar();

        bindData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_moments_album_detail_back:
                finish();
                break;
            case R.id.ll_moments_album_detail_next:
                // Closes the screen just like back; no other item is loaded.
                finish();
                break;
            default:
                break;
        }
    }

    private void bindData() {
        titleText.setText(album.title);
        // Uses ImageLoader.load with the album's url, not the avatar loader used in the member
        // lists.
        ImageLoader.load(this, album.url, imageView);
        contentText.setText(album.moment.content);
    }

    /**
     * Same window setup as the album grid, but with a black status bar, applied only from Lollipop
     * on.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
