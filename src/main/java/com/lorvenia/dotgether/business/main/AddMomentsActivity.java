/*
 * Lets the user write a moment with text and up to nine photos, then publish it. Picked images are
 * decoded into scaled bitmaps and kept in imageBeans behind a fixed add tile at index 0, which the
 * adapter shows in a horizontal list. On submit, each bitmap is saved in the background as a PNG
 * AVFile. Once every save has returned a URL, postMoment sends the text and the URL list as JSON,
 * and a 201 reply closes the screen. A loading dialog covers the whole upload and post.
 */
package com.lorvenia.dotgether.business.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.business.main.party.add.AddPartyImageAdapter;
import com.lorvenia.dotgether.support.dialog.LoadingDialog;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.AddPartyImageBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMomentsActivity extends BaseActivity {

    /**
     * Request code passed to the picker and checked again in onActivityResult to recognise its
     * result.
     */
    public static int pickImageRequestCode = 1;
    private RecyclerView recyclerView;
    private EditText contentEditText;
    private LinearLayoutManager layoutManager;
    private AddPartyImageAdapter imageAdapter;
    /**
     * Index 0 holds the add tile (isAdd) and picked images sit from index 1 on, so the image count
     * is size() - 1.
     */
    private ArrayList<AddPartyImageBean> imageBeans;
    /**
     * Filled by the upload callbacks and recreated on each submit, so a new attempt starts
     * counting from zero.
     */
    private ArrayList<String> uploadedUrls;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_moments;
    }

    @Override
    protected void initViews() {
        ImageTextView itvAddMomentsBack = (ImageTextView) findViewById(R.id.itv_add_moments_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_add_moments);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        contentEditText = (EditText) findViewById(R.id.edt_add_moments_content);
        TextView tvAddMomentsSubmit = (TextView) findViewById(R.id.tv_add_moments_submit);


        itvAddMomentsBack.setOnClickListener(this);
        tvAddMomentsSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        imageAdapter = new AddPartyImageAdapter(this);
        recyclerView.setAdapter(imageAdapter);
        imageBeans = new ArrayList<AddPartyImageBean>();
        AddPartyImageBean imageBean = new AddPartyImageBean();
        imageBean.isAdd = true;
        imageBeans.add(imageBean);
        imageAdapter.setImages(imageBeans);

        imageAdapter.setImageActionListener(new AddPartyImageAdapter.ImageActionListener() {
            @Override
            public void onImageClick(AddPartyImageBean image, int imagePosition) {
                // 添加图片
                if (imageBeans.get(imagePosition).isAdd) {
                    // Ten entries means the add tile plus nine images, so a tenth image is
                    // refused.
                    if (imageBeans.size() < 10) {
                        openImagePicker();
                    } else {
                        Toast.makeText(AddMomentsActivity.this, "最多添加9张", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onImageDelete(AddPartyImageBean image, int imagePosition) {
                // Removes the entry at the adapter position; the list and the adapter share the
                // same indices.
                imageBeans.remove(imagePosition);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_add_moments_back:
                finish();
                break;
            case R.id.tv_add_moments_submit:
                submit();
                break;
        }
    }

    private void openImagePicker() {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, pickImageRequestCode);
    }

    private void scrollToFirst() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Decodes the picked file into a Bitmap, halved until its width is near the screen's, and keeps
     * it in memory until submit.
     */
    private void handlePickedImage(Intent data) {
        String path = DensityUtils.getPathFromUri(this, data.getData());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample size while the next halving would still be at least the screen width.
        // For example, a 4000-px-wide image on a 1080-px screen: 4000/2 = 2000 ≥ 1080 gives 2,
        // then 4000/4 = 1000 < 1080 stops, so it decodes about 2000 px wide.
        while (options.outWidth / (options.inSampleSize * 2) >= getResources().getDisplayMetrics().widthPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap imageBitmap = BitmapFactory.decodeFile(path, options);
        AddPartyImageBean imageBean = new AddPartyImageBean();
        imageBean.image = imageBitmap;
        // Inserting at index 1 puts the newest image right after the add tile, where scrollToFirst
        // brings it into view. With only the tile present, appending also lands it at index 1.
        if (imageBeans.size() > 1) {
            imageBeans.add(1, imageBean);
        } else {
            imageBeans.add(imageBean);
        }
        imageAdapter.setImages(imageBeans);
        scrollToFirst();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == pickImageRequestCode) {
            if (data != null) {
                // 从相册选择
                handlePickedImage(data);
            }
        }
    }

    private void submit() {
        // Size 1 means only the add tile is present, so a post needs either text or at least one
        // image.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) && imageBeans.size() == 1) {
            Toast.makeText(AddMomentsActivity.this, "不能发布完全是空信息的动态", Toast.LENGTH_SHORT).show();
        } else {
            uploadImages();
        }
    }

    private void uploadImages() {
        // The dialog is dismissed when an upload fails or when postMoment's request ends.
        loadingDialog = LoadingDialog.createLoading(this);
        loadingDialog.show();
        uploadedUrls = new ArrayList<>();
        // With no images nothing is uploaded, and the moment is posted with an empty photos array.
        if (imageBeans.size() < 2) {
            postMoment();
        } else {
            for (int i = 1; i < imageBeans.size(); i++) {
                // Files are named by list index, moments_1.png upward; index 0 is skipped because
                // it is the add tile.
                final AVFile imageFile = new AVFile("moments_" + i + ".png", bitmapToPngBytes(imageBeans.get(i).image));
                imageFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        LogUtil.debug(imageFile.getUrl());
                        // A failed upload stops the post; the moment can be sent again.
                        if (e != null) {
                            loadingDialog.dismiss();
                            Toast.makeText(AddMomentsActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // URLs are appended in the order the saves finish, which may differ from
                        // the on-screen order.
                        uploadedUrls.add(imageFile.getUrl());
                        // The post is sent only when every image has returned a URL; for example,
                        // three images post after the third successful callback.
                        if (uploadedUrls.size() == imageBeans.size() - 1) {
                            postMoment();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compresses a bitmap to PNG bytes.
     */
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        // The quality argument has no effect for PNG, which is lossless. Closing a
        // ByteArrayOutputStream keeps its bytes, so toByteArray still returns the data.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    private void postMoment() {
        String content = contentEditText.getText().toString();
        // Builds a body of the form {content, photos: [{url}, ...]} from the text field and the
        // uploaded URLs.
        JSONArray photos = new JSONArray();
        JSONObject param = new JSONObject();
        try {
            for (int i = 0; i < uploadedUrls.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("url", uploadedUrls.get(i));
                photos.put(i, object);
            }
            param.put("content", content);
            param.put("photos", photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any error, and a 201, dismisses the dialog.
        HttpRequest.postJson("https://staging.api.example/api/v1/moment/moments", param.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
                loadingDialog.dismiss();
                Toast.makeText(AddMomentsActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int code, String rspMsg) {
                LogUtil.debug(rspMsg);
                // Only a 201 closes the dialog and returns to the previous screen.
                if (code == 201) {
                    loadingDialog.dismiss();
                    finish();
                }
            }
        });
    }
}
