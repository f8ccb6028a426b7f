/*
 * Lets the user take a party image from the gallery or with the camera, uploads it as an AVFile
 * and posts the resulting URL on the default EventBus as a NameBean. Before the camera opens, the
 * code checks the camera and external storage permissions and asks for them one at a time. The
 * photo is written to a timestamped file in the cache directory, and its path is kept across
 * recreation. A successful upload empties that directory and closes the screen.
 */
package com.lorvenia.dotgether.business.main.party;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.event.NameBean;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.StorageHelper;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadImageActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static int REQUEST_CAMERA = 0;
    public static int REQUEST_PICK = 1;

    /**
     * Set in openCamera before the camera starts and read when the result comes back; it is saved
     * in the instance state in between.
     */
    private String cameraImagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_image;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_upload_image_back);
        LinearLayout llAlbum = (LinearLayout) findViewById(R.id.ll_upload_image_album);
        LinearLayout llCamera = (LinearLayout) findViewById(R.id.ll_upload_image_camera);
        backButton.setOnClickListener(this);
        llAlbum.setOnClickListener(this);
        llCamera.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_upload_image_back:
                finish();
                break;
            case R.id.ll_upload_image_album:
                openAlbum();
                break;
            case R.id.ll_upload_image_camera:
                // Camera permission is checked before storage, and both requests use code 1, so
                // onRequestPermissionsResult picks up the same chain; when both are already
                // granted the camera opens at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the current time in milliseconds, so each capture gets its own file, shaped
        // like <cache dir>/<millis>.jpg.
        cameraImagePath = StorageHelper.initCache(this).getDirectory().getAbsolutePath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
        // The camera writes the image to this file instead of returning it in the intent, which is
        // why onActivityResult reads cameraImagePath and not data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture ends here, with no upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            if (data != null) {
                // The gallery returns a URI, and DensityUtils.getPathFromUri turns it into the
                // file path that AVFile needs.
                uploadImage(DensityUtils.getPathFromUri(this, data.getData()));
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Uses the stored path, kept in the saved state if the activity was recreated while
            // the camera was open.
            uploadImage(cameraImagePath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImagePath = savedInstanceState.getString("cameraImagePath");
    }

    // Deletes the cached camera images and their directory
    private void clearCache() {
        File file = StorageHelper.initCache(this).getDirectory();
        String[] files = file.list();
        // list returns null when the path is not a readable directory, and then only the directory
        // itself is deleted; the files are removed first because File.delete fails on a non-empty
        // directory.
        if (files == null) {
            file.delete();
        } else {
            for (int i = 0; i < files.length; i++) {
                new File(file, files[i]).delete();
            }
            file.delete();
        }
    }

    /**
     * Uploads under a fixed name. The URL is posted and the screen closes only when the upload
     * succeeded; a failure leaves the screen open for another try.
     */
    private void uploadImage(String path) {
        try {
            // A missing file throws FileNotFoundException, which is caught below and only printed,
            // so the user sees no message and the screen stays open.
            final AVFile avFile = AVFile.withAbsoluteLocalPath("party_img.png", path);
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        Toast.makeText(UploadImageActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // clearCache runs only after a successful upload, so a failed upload keeps the
                    // captured photo on disk.
                    EventBus.getDefault().post(new NameBean(avFile.getUrl()));
                    clearCache();
                    finish();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 拍照
            case 1: {
                // Trace starting with nothing granted: a tap asks for the camera; that grant lands
                // here, finds storage missing and asks for it with code 1; that grant lands here
                // again, finds storage granted and opens the camera. A denial at either step ends
                // the chain without opening anything.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        openCamera();
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
