/*
 * Lets the user mark images from a list passed in the intent under "list" and reports which
 * positions were marked. Images are shown two per row, and tapping one toggles its position in the
 * adapter's selection. Save posts an IdListBean holding the adapter's selectedPositions on the
 * default EventBus and closes the screen; back closes it without posting.
 */
package com.lorvenia.dotgether.business.main.party;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.event.IdListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ImageChooseActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private ArrayList<PartyDetailBean.ImageDetail> images;
    private ImageChooseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_choose;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_image_choose_back);
        TextView saveButton = (TextView) findViewById(R.id.tv_image_choose_save);
        recyclerView = (RecyclerView) findViewById(R.id.rv_image_choose);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The extra must be a serialized ArrayList of ImageDetail; if it is missing, images stays
        // null, addImages ignores it and the grid is empty.
        images = (ArrayList<PartyDetailBean.ImageDetail>) intent.getSerializableExtra("list");
    }

    @Override
    protected void initData() {
        adapter = new ImageChooseAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.addImages(images);
        adapter.setOnItemClickListener(new ImageChooseAdapter.OnImageChooseClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Toggle the selection of the clicked image
                if (adapter.selectedPositions.contains(position)) {
                    // This containment check is what keeps a position from being stored twice,
                    // because selectPosition does not check for duplicates.
                    adapter.deselectPosition(position);
                } else {
                    adapter.selectPosition(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_image_choose_back:
                finish();
                break;
            case R.id.tv_image_choose_save:
                // Sends the adapter's own list, in the order the positions were picked: picking 3
                // and then 0 sends [3, 0].
                EventBus.getDefault().post(new IdListBean(adapter.selectedPositions));
                finish();
                break;
            default:
                break;
        }
    }
}
