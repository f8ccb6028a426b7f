/*
 * Shows one member's profile and, when that member is the signed-in user, lets each field be
 * edited. The bean from the intent fills the views. isSelf, set when the invite codes match,
 * decides whether the edit icons show and whether row clicks do anything. Most fields are edited
 * in other activities, but hometown and job choices come back as EventBus events that this screen
 * posts to the profile endpoint itself. The avatar goes through a popup, camera or gallery, a
 * square crop, a local save, a file upload and a profile update, and each successful update stores
 * the new profile application-wide and posts ProfileChangeBean so this screen redraws.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.StorageHelper;
import com.lorvenia.dotgether.business.account.ChooseJob1Activity;
import com.lorvenia.dotgether.business.account.ChooseProvinceActivity;
import com.lorvenia.dotgether.support.event.JobNameBean;
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.support.event.PairBean;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the permission codes
     * 1 and 2 used in onClick are a separate numbering read only by onRequestPermissionsResult.
     */
    public static int REQUEST_CAMERA = 0;
    public static int REQUEST_PICK = 1;
    public static int REQUEST_CROP = 2;

    /**
     * Profile being shown; set from the intent, then replaced by each 200 server reply or by the
     * application-wide copy when ProfileChangeBean arrives.
     */
    private ProfileBean profile;
    /**
     * True only when the shown profile's invite code equals the signed-in user's; every edit
     * action in onClick checks it.
     */
    private boolean isSelf;
    /**
     * Created anew by each showAvatarMenu call; dismissPopup needs it set, which holds because
     * only the popup's own views carry the upload ids.
     */
    private PopupWindow popupWindow;
    /**
     * Target file handed to the camera, kept so onActivityResult can crop that same file once the
     * camera returns.
     */
    private String cameraImagePath;
    /**
     * Values held between an event or upload and the POST that sends them; avatarUrl is also what
     * the avatar view reloads after a successful update.
     */
    private String hometownAdcode;
    private String job;
    private String avatarUrl;

    private TextView titleText;
    private ImageView avatarImage;
    private ImageTextView avatarEditView;
    private TextView nameText;
    private ImageTextView nameEditView;
    private TextView rankText;
    private TextView ageText;
    private ImageTextView ageEditView;
    private TextView hometownText;
    private ImageTextView hometownEditView;
    private TextView loveText;
    private ImageTextView loveEditView;
    private TextView starText;
    private TextView jobText;
    private ImageTextView jobEditView;
    private TextView schoolText;
    private ImageTextView schoolEditView;
    private TextView sloganText;
    private ImageTextView sloganEditView;
    private TextView tagCountText;
    private ImageTextView tagEditView;
    private RecyclerView tagRecycler;
    private TextView authenticationText;
    private ImageTextView authenticationEditView;

    private LinearLayout authenticationLayout;

    @Override
    protected int getLayoutId() {
        EventBus.getDefault().register(this);
        return R.layout.activity_personal_information;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_personal_information_back);
        titleText = (TextView) findViewById(R.id.tv_personal_information_title);
        LinearLayout avatarLayout = (LinearLayout) findViewById(R.id.ll_personal_information_avatar);
        avatarImage = (ImageView) findViewById(R.id.iv_personal_information_avatar);
        avatarEditView = (ImageTextView) findViewById(R.id.itv_personal_information_avatar);
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.ll_personal_information_name);
        nameText = (TextView) findViewById(R.id.tv_personal_information_name);
        nameEditView = (ImageTextView) findViewById(R.id.itv_personal_information_name);
        rankText = (TextView) findViewById(R.id.tv_personal_information_rank);
        LinearLayout ageLayout = (LinearLayout) findViewById(R.id.ll_personal_information_age);
        ageText = (TextView) findViewById(R.id.tv_personal_information_age);
        ageEditView = (ImageTextView) findViewById(R.id.itv_personal_information_age);
        LinearLayout hometownLayout = (LinearLayout) findViewById(R.id.ll_personal_information_hometown);
        hometownText = (TextView) findViewById(R.id.tv_personal_information_hometown);
        hometownEditView = (ImageTextView) findViewById(R.id.itv_personal_information_hometown);
        LinearLayout loveLayout = (LinearLayout) findViewById(R.id.ll_personal_information_love);
        loveText = (TextView) findViewById(R.id.tv_personal_information_love);
        loveEditView = (ImageTextView) findViewById(R.id.itv_personal_information_love);
        starText = (TextView) findViewById(R.id.tv_personal_information_star);
        LinearLayout jobLayout = (LinearLayout) findViewById(R.id.ll_personal_information_job);
        jobText = (TextView) findViewById(R.id.tv_personal_information_job);
        jobEditView = (ImageTextView) findViewById(R.id.itv_personal_information_job);
        LinearLayout schoolLayout = (LinearLayout) findViewById(R.id.ll_personal_information_school);
        schoolText = (TextView) findViewById(R.id.tv_personal_information_school);
        schoolEditView = (ImageTextView) findViewById(R.id.itv_personal_information_school);
        LinearLayout sloganLayout = (LinearLayout) findViewById(R.id.ll_personal_information_slogan);
        sloganText = (TextView) findViewById(R.id.tv_personal_information_slogan);
        sloganEditView = (ImageTextView) findViewById(R.id.itv_personal_information_slogan);
        LinearLayout tagLayout = (LinearLayout) findViewById(R.id.ll_personal_information_tag);
        tagCountText = (TextView) findViewById(R.id.tv_personal_information_tag_count);
        tagEditView = (ImageTextView) findViewById(R.id.itv_personal_information_tag);
        tagRecycler = (RecyclerView) findViewById(R.id.rv_personal_information_tag_container);
        // Tags are laid out four to a row.
        tagRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        authenticationLayout = (LinearLayout) findViewById(R.id.ll_personal_information_authentication);
        authenticationText = (TextView) findViewById(R.id.tv_personal_information_authentication);
        authenticationEditView = (ImageTextView) findViewById(R.id.itv_personal_information_authentication);
        // Every row routes to onClick; on another member's profile the rows still raise clicks,
        // but onClick ignores them unless isSelf.
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        hometownLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        sloganLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        authenticationLayout.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Must hold a ProfileBean under the key bean, since initData and updateViews read its
        // fields directly.
        profile = (ProfileBean) intent.getSerializableExtra("bean");
    }

    @Override
    protected void initData() {
        // Recomputed on every call, including the redraw after ProfileChangeBean, so it always
        // compares against the current signed-in profile.
        isSelf = profile.invite_code.equals(BaseApplication.getInstance().getProfile().invite_code);
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen rows and the popup's three options, because showAvatarMenu sets
        // this activity as their listener too.
        switch (v.getId()) {
            case R.id.itv_personal_information_back:
                finish();
                break;
            case R.id.ll_personal_information_avatar:
                if (isSelf)
                    showAvatarMenu();
                break;
            case R.id.ll_personal_information_name:
                if (isSelf)
                    ActivityNavigator.openUpdateName(this,profile.profile.nickname);
                break;
            case R.id.ll_personal_information_authentication:
                if (isSelf)
                    ActivityNavigator.startActivity(this, AuthenticationActivity.class);
                break;
            case R.id.ll_personal_information_age:
                if (isSelf)
                    ActivityNavigator.startActivity(this, UpdateAgeActivity.class);
                break;
            case R.id.ll_personal_information_hometown:
                if (isSelf)
                    ActivityNavigator.startActivity(this, ChooseProvinceActivity.class);
                break;
            case R.id.ll_personal_information_love:
                if (isSelf)
                    ActivityNavigator.openUpdateLove(this,profile.profile.love_state);
                break;
            case R.id.ll_personal_information_job:
                if (isSelf)
                    ActivityNavigator.startActivity(this, ChooseJob1Activity.class);
                break;
            case R.id.ll_personal_information_school:
                if (isSelf)
                    ActivityNavigator.startActivity(this, UpdateSchoolActivity.class);
                break;
            case R.id.ll_personal_information_slogan:
                if (isSelf)
                    ActivityNavigator.startActivity(this, UpdateSloganActivity.class);
                break;
            case R.id.ll_personal_information_tag:
                if (isSelf)
                    ActivityNavigator.startActivity(this, UpdateTagActivity.class);
                break;
            case R.id.upload_camera:
                // Camera and storage are requested one at a time, camera first with code 1 and
                // then storage with code 2; onRequestPermissionsResult continues the same chain,
                // so openCamera runs only once both are granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    openCamera();
                }
                // The popup closes whether the camera opened or a permission prompt appeared.
                dismissPopup();
                break;
            case R.id.upload_photo:
                // Picking from the gallery asks for no permission here.
                openGallery();
                dismissPopup();
                break;
            case R.id.upload_cancel:
                dismissPopup();
                break;
        }
    }

    /**
     * Fills every view from profile; for someone else's profile the edit icons are INVISIBLE
     * rather than GONE, so the rows keep their layout.
     */
    private void updateViews() {
        if (isSelf) {
            titleText.setText("我的个人信息");
            avatarEditView.setVisibility(View.VISIBLE);
            nameEditView.setVisibility(View.VISIBLE);
            ageEditView.setVisibility(View.VISIBLE);
            hometownEditView.setVisibility(View.VISIBLE);
            loveEditView.setVisibility(View.VISIBLE);
            jobEditView.setVisibility(View.VISIBLE);
            schoolEditView.setVisibility(View.VISIBLE);
            sloganEditView.setVisibility(View.VISIBLE);
            tagEditView.setVisibility(View.VISIBLE);
            authenticationEditView.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(profile.profile.nickname + "的个人信息");
            avatarEditView.setVisibility(View.INVISIBLE);
            nameEditView.setVisibility(View.INVISIBLE);
            ageEditView.setVisibility(View.INVISIBLE);
            hometownEditView.setVisibility(View.INVISIBLE);
            loveEditView.setVisibility(View.INVISIBLE);
            jobEditView.setVisibility(View.INVISIBLE);
            schoolEditView.setVisibility(View.INVISIBLE);
            sloganEditView.setVisibility(View.INVISIBLE);
            tagEditView.setVisibility(View.INVISIBLE);
            authenticationEditView.setVisibility(View.INVISIBLE);
        }
        ImageLoader.loadAvatar(this, profile.profile.avatar, avatarImage);
        nameText.setText(profile.profile.nickname);
        // Maps charm_level "1" to "4" onto K1 to K4 and "5" onto DK; for example "3" gives K3, and
        // any other value leaves rankText unchanged.
        switch (profile.profile.charm_level) {
            case "1":
                rankText.setText("K1");
                break;
            case "2":
                rankText.setText("K2");
                break;
            case "3":
                rankText.setText("K3");
                break;
            case "4":
                rankText.setText("K4");
                break;
            case "5":
                rankText.setText("DK");
                break;
        }
        ageText.setText(profile.profile.age);
        // Province and city are joined with no separator.
        hometownText.setText(profile.profile.hometown_detail.province + profile.profile.hometown_detail.city);
        // An empty love_state keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(profile.profile.love_state))
            loveText.setText(profile.profile.love_state);
        starText.setText(profile.profile.star_sign);
        jobText.setText(profile.profile.job);
        schoolText.setText(profile.profile.school);
        sloganText.setText(profile.profile.slogan);
        // With no tags list, both the count and the grid are left untouched.
        if (profile.tags_list != null) {
            tagCountText.setText(profile.tags_list.size() + "");
        }
        if (profile.tags_list != null) {
            // A new adapter on each call, so a redraw replaces the old tags rather than adding to
            // them.
            TagAdapter tagAdapter = new TagAdapter(this);
            tagRecycler.setAdapter(tagAdapter);
            tagAdapter.addTags(profile.tags_list);
        }
        // An identified member's row is disabled, so tapping it no longer reaches onClick.
        if (profile.is_identified) {
            authenticationLayout.setEnabled(false);
            authenticationText.setText("已实名认证");
        } else {
            authenticationLayout.setEnabled(true);
            authenticationText.setText("未认证");
        }
    }


    private void showAvatarMenu() {
        // Dims the activity behind the popup; the dismiss listener below restores full opacity, so
        // any way of closing the popup undims the window.
        setWindowAlpha(0.7f);
        View contentView = View.inflate(this, R.layout.popupwindow_image_upload, null);
        popupWindow = new PopupWindow(contentView);
        // Focusable and outside-touchable with a background set, so a tap outside the popup or the
        // back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView camera = (TextView) contentView.findViewById(R.id.upload_camera);
        TextView photo = (TextView) contentView.findViewById(R.id.upload_photo);
        TextView cancel = (TextView) contentView.findViewById(R.id.upload_cancel);
        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Shown full width at the bottom of the screen.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    protected void dismissPopup() {
        this.popupWindow.dismiss();
    }

    /**
     * 设置屏幕背景透明
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    private void setWindowAlpha(float bgAlpha) {
        // Changes the activity window's own alpha and dim flag: exactly 1 clears FLAG_DIM_BEHIND
        // and any other value sets it, so 0.7 from showAvatarMenu dims and 1.0 from the dismiss
        // listener clears.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (lp.alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    private void updateHometown() {
        // Sends {"hometown_adcode": code} using the code from the last PairBean; a null code
        // leaves the key out and the body becomes {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hometown_adcode", hometownAdcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a 200 reply changes any state; errors and other status codes are only logged.
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String ex) {
                LogUtil.debug(ex);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                if (statusCode == 200) {
                    // The reply is parsed as the full profile, which replaces the one being shown.
                    profile = ProfileBean.getBean(responseBody);
                    BaseApplication.getInstance().setProfile(profile);
                    // This activity subscribes to ProfileChangeBean too. Posting it therefore redraws
                    // this screen through onProfileBeanChangeEvent, as well as notifying other
                    // subscribers.
                    EventBus.getDefault().post(new ProfileChangeBean());
                    // The HTTP callback may not run on the main thread, so the view change is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hometownText.setText(profile.profile.hometown_detail.province+profile.profile.hometown_detail.city);
                        }
                    });
                }
            }
        });

    }

    /**
     * Same flow as updateHometown, sending the job name from the last JobNameBean.
     */
    private void updateJob() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String ex) {
                LogUtil.debug(ex);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                if (statusCode == 200) {
                    profile = ProfileBean.getBean(responseBody);
                    BaseApplication.getInstance().setProfile(profile);
                    EventBus.getDefault().post(new ProfileChangeBean());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jobText.setText(profile.profile.job);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow for the uploaded file's URL; on success the avatar view is reloaded from avatarUrl
     * rather than from the parsed profile.
     */
    private void updateAvatar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("avatar", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String ex) {
                LogUtil.debug(ex);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                if (statusCode == 200) {
                    profile = ProfileBean.getBean(responseBody);
                    BaseApplication.getInstance().setProfile(profile);
                    EventBus.getDefault().post(new ProfileChangeBean());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.loadAvatar(PersonalInformationActivity.this, avatarUrl, avatarImage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开系统相机
     */
    private void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file after the current time in milliseconds inside the cache directory, which
        // deleteDir clears after each crop.
        cameraImagePath = StorageHelper.initCache(this).getDirectory().getAbsolutePath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraImagePath);
        // A file Uri is passed as EXTRA_OUTPUT, so the camera writes the image there instead of
        // returning it; this is why onActivityResult reads cameraImagePath rather than the result
        // intent.
        Uri imageUri = Uri.fromFile(file);
        //为拍摄的图片指定一个存储的路径
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(openCameraIntent, REQUEST_CAMERA);
    }

    /**
     * 打开系统相册
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing; both image sources end in cropImage, whose
        // result returns under REQUEST_CROP.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK) {// 如果是直接从相册获取
                if (data != null) {
                    //启动裁剪
                    cropImage(data.getData());
                }
            } else if (requestCode == REQUEST_CAMERA) { // 如果是调用相机拍照时
                //启动裁剪
                cropImage(Uri.fromFile(new File(cameraImagePath)));
            } else if (requestCode == REQUEST_CROP) {  // 取得裁剪后的图片
                // The crop result carries the bitmap itself in its extras under data, because
                // cropImage asks for return-data.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // Order matters here: the bitmap is shown and written to mIvAvatar.png before
                    // the cache directory holding the camera file is cleared, and uploadAvatar
                    // reads that same saved file.
                    ImageLoader.loadBitmapCircle(this, photo, avatarImage);
                    saveBitmap(photo);
                    deleteDir(StorageHelper.initCache(this).getDirectory());
                    uploadAvatar();

                }
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImage(Uri uri) {
        // Asks an external crop activity for a 1:1 selection scaled to 200 by 200 pixels and
        // returned inline as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }


    /**
     * Deletes the entries directly inside dir and then dir itself, one level deep only; list
     * returns null when dir is not a readable directory, and then only dir.delete is tried.
     */
    private void deleteDir(File dir) {
        String[] children = dir.list();
        if (children == null) {
            dir.delete();
        } else {
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Writes the bitmap at quality 100 to a fixed name in the image directory, overwriting any
     * earlier avatar; on an IOException the trace is printed and the File is still returned.
     */
    private File saveBitmap(Bitmap bitmap) {
        String path = StorageHelper.initImage(this).getDirectory().getAbsolutePath() + File.separatorChar + "mIvAvatar.png";
        File file = new File(path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//压缩保存到本地
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void uploadAvatar() {
        // Rebuilds the exact path saveBitmap writes, so the two must stay in step.
        String path = StorageHelper.initImage(this).getDirectory().getAbsolutePath() + File.separatorChar + "mIvAvatar.png";
        AVFile avatarFile;
        try {
            // Throws FileNotFoundException when the file is absent, and in that case nothing is
            // uploaded.
            avatarFile = AVFile.withAbsoluteLocalPath("mIvAvatar.png", path);
            avatarFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // A failed save is reported and sends nothing. Otherwise the resulting URL is
                    // sent to the profile endpoint by updateAvatar.
                    if (e != null) {
                        Toast.makeText(PersonalInformationActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    avatarUrl = avatarFile.getUrl();
                    updateAvatar();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera prompt and code 2 the storage prompt, matching onClick; a denial or
        // an empty result ends the chain with nothing opened.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With camera granted, storage may still be missing, so it is asked for next
                    // under code 2.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        openCamera();
                    }
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Subscribe
    public void onProfileBeanChangeEvent(ProfileChangeBean event) {
        // ProfileChangeBean carries no data, so the current profile is re-read from the application-wide
        // copy. The update methods below store that copy before posting, so this always sees the
        // latest server response.
        profile = BaseApplication.getInstance().getProfile();
        // EventBus delivers on the posting thread, here the HTTP callback's thread, so the redraw
        // moves to the main thread; initData also recomputes isSelf before redrawing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Subscribe
    public void onHometownChooseEvent(PairBean event) {
        // Stores the chosen adcode for updateHometown, which reads the field rather than taking a
        // parameter.
        this.hometownAdcode = event.adcode;
        updateHometown();
    }

    @Subscribe
    public void onJobChooseEvent(JobNameBean event) {
        // Stores the chosen job name for updateJob, which reads the field.
        this.job = event.job;
        updateJob();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops delivery to this finished activity and drops the bus's reference to
        // it.
        EventBus.getDefault().unregister(this);
    }
}
