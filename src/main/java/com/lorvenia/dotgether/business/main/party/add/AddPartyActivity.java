/*
 * Collects the fields of a new party (title, images, type, address, time range, member count,
 * cost, introduction, contact phone and sign-up rule), checks them, uploads any picked images to
 * AVOS Cloud storage and posts the result as JSON. Dropdown panels hold the single-choice fields,
 * and each stores a 1-based index that postParty maps onto a fixed array of API values. Start and
 * end times come from a popup of five wheels that share the selected* fields with
 * confirmDateSelection. The address, POI and introduction arrive as EventBus events from other
 * screens. The post is sent only after every image upload has succeeded, and a 201 reply opens a
 * result popup that leads to MyPartyActivity.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.mine.MyPartyActivity;
import com.lorvenia.dotgether.business.main.party.StringWheelAdapter;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.AddPartyImageBean;
import com.lorvenia.dotgether.support.dialog.LoadingDialog;
import com.lorvenia.dotgether.support.event.PoiBean;
import com.lorvenia.dotgether.support.event.IntroductionBean;
import com.lorvenia.dotgether.support.event.UrlBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;
import com.lorvenia.dotgether.view.wheelview.OnWheelChangeListener;
import com.lorvenia.dotgether.view.wheelview.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control in the form and in both popups, so onClick's switch
 * is the one place where each view id gets routed.
 */
public class AddPartyActivity extends BaseActivity {

    private TextView typeText, costText, phoneText, signText;
    /**
     * Cloud URLs of the uploaded images, rebuilt empty on each submit; its size counts the uploads
     * that have finished, which decides when the post is sent.
     */
    private ArrayList<String> uploadedUrls;

    private ImageTextView typeArrow, costArrow, phoneArrow, signArrow, detailArrow;
    /**
     * Image slots for the RecyclerView: index 0 is always the "add" tile and the real images
     * follow it, newest first, so the real image count is size - 1.
     */
    private ArrayList<AddPartyImageBean> selectedImages;

    private RecyclerView recyclerView;
    private EditText titleEdit, memberCountEdit, phoneEdit;
    private TextView addressText, startTimeText, endTimeText;
    private TextView typeOption1, typeOption2, typeOption3, typeOption4, typeOption5, typeOption6, typeOption7, typeOption8, typeOption9;
    private TextView costOption1, costOption2, costOption3;
    private TextView phoneOption1, phoneOption2;
    private TextView signOption1, signOption2;

    private LinearLayout typePanel, costPanel, detailPanel, phonePanel, signPanel;
    private LoadingDialog loadingDialog;

    private boolean typeExpanded,
            costExpanded,
            phoneExpanded,
            signExpanded,
            detailExpanded;

    /**
     * Read from the intent's "type" extra; "online" or "offline" decides which address screen
     * opens and whether coordinates are sent.
     */
    private String partyMode;
    private PopupWindow popupWindow;
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private StringWheelAdapter dayAdapter;
    /**
     * Says which time field the shared date popup fills: TIME_START or TIME_END, set just before
     * showDatePicker.
     */
    private int timeTarget;

    /**
     * Each index is 1-based and matches the option number passed to its select* method, so
     * postParty subtracts 1 before indexing the value arrays below.
     */
    private int typeIndex, costIndex, phoneIndex, signIndex;
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    private String startTime, endTime, introduction;

    /**
     * API values in the same order as the option views: typeIndex 9 maps to partyTypeValues[8],
     * "other", and costIndex 1 maps to "aa".
     */
    private String[] partyTypeValues = new String[]{"food", "sport", "fun", "travel", "game", "photo", "read", "chess", "other"},
            costTypeValues = new String[]{"aa", "all", "half"},
            phoneStatusValues = new String[]{"only", "none"},
            signTypeValues = new String[]{"noneed", "needed"};

    /**
     * Set only by the offline address event; submitParty requires it in offline mode, and
     * postParty reads its coordinates.
     */
    private PoiItem selectedPoi;

    /**
     * Request code for the gallery intent; onActivityResult only takes picked images when this
     * code comes back.
     */
    public static int pickImageRequestCode = 1;
    private LinearLayoutManager imageLayoutManager;
    private AddPartyImageAdapter imageAdapter;

    /**
     * Values for timeTarget; confirmDateSelection writes nothing when timeTarget holds neither.
     */
    private final static int TIME_START = 1;
    private final static int TIME_END = 2;


    @Override
    protected int getLayoutId() {
        // Registers for EventBus when the layout id is requested, so the address and introduction
        // events reach this activity; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return R.layout.activity_add_party;
    }

    @Override
    protected void initViews() {

        ImageTextView back = (ImageTextView) findViewById(R.id.itv_add_party_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_add_party);
        titleEdit = (EditText) findViewById(R.id.edt_add_party_title);

        LinearLayout typeLayout = (LinearLayout) findViewById(R.id.ll_add_party_type);
        typeText = (TextView) findViewById(R.id.tv_add_party_type);
        typeArrow = (ImageTextView) findViewById(R.id.itv_add_party_type);
        typePanel = (LinearLayout) findViewById(R.id.ll_add_party_type_pull);
        typeOption1 = (TextView) findViewById(R.id.tv_add_party_type_1);
        typeOption2 = (TextView) findViewById(R.id.tv_add_party_type_2);
        typeOption3 = (TextView) findViewById(R.id.tv_add_party_type_3);
        typeOption4 = (TextView) findViewById(R.id.tv_add_party_type_4);
        typeOption5 = (TextView) findViewById(R.id.tv_add_party_type_5);
        typeOption6 = (TextView) findViewById(R.id.tv_add_party_type_6);
        typeOption7 = (TextView) findViewById(R.id.tv_add_party_type_7);
        typeOption8 = (TextView) findViewById(R.id.tv_add_party_type_8);
        typeOption9 = (TextView) findViewById(R.id.tv_add_party_type_9);

        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.ll_add_party_address);
        addressText = (TextView) findViewById(R.id.tv_add_party_address);
        startTimeText = (TextView) findViewById(R.id.tv_add_party_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_add_party_end_time);
        memberCountEdit = (EditText) findViewById(R.id.edt_add_party_member);

        LinearLayout costLayout = (LinearLayout) findViewById(R.id.ll_add_party_cost);
        costText = (TextView) findViewById(R.id.tv_add_party_cost);
        costArrow = (ImageTextView) findViewById(R.id.itv_add_party_cost);
        costPanel = (LinearLayout) findViewById(R.id.ll_add_party_cost_pull);
        costOption1 = (TextView) findViewById(R.id.tv_add_party_cost_1);
        costOption2 = (TextView) findViewById(R.id.tv_add_party_cost_2);
        costOption3 = (TextView) findViewById(R.id.tv_add_party_cost_3);

        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.ll_add_party_detail);
        detailArrow = (ImageTextView) findViewById(R.id.itv_add_party_detail);
        detailPanel = (LinearLayout) findViewById(R.id.ll_add_party_detail_pull);

        LinearLayout introductionLayout = (LinearLayout) findViewById(R.id.ll_add_party_introduction);

        phoneEdit = (EditText) findViewById(R.id.edt_add_party_phone);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.ll_add_party_phone);
        phoneText = (TextView) findViewById(R.id.tv_add_party_phone);
        phoneArrow = (ImageTextView) findViewById(R.id.itv_add_party_phone);
        phonePanel = (LinearLayout) findViewById(R.id.ll_add_party_phone_pull);
        phoneOption1 = (TextView) findViewById(R.id.tv_add_party_phone_1);
        phoneOption2 = (TextView) findViewById(R.id.tv_add_party_phone_2);

        LinearLayout signLayout = (LinearLayout) findViewById(R.id.ll_add_party_sign);
        signText = (TextView) findViewById(R.id.tv_add_party_sign);
        signArrow = (ImageTextView) findViewById(R.id.itv_add_party_sign);
        signPanel = (LinearLayout) findViewById(R.id.ll_add_party_sign_pull);
        signOption1 = (TextView) findViewById(R.id.tv_add_party_sign_1);
        signOption2 = (TextView) findViewById(R.id.tv_add_party_sign_2);

        TextView submit = (TextView) findViewById(R.id.tv_add_party_submit);


        // A horizontal layout manager keeps the images in one scrolling row; it is kept in a field
        // so scrollImagesToStart can reuse it.
        imageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(imageLayoutManager);


        back.setOnClickListener(this);

        typeLayout.setOnClickListener(this);
        typeOption1.setOnClickListener(this);
        typeOption2.setOnClickListener(this);
        typeOption3.setOnClickListener(this);
        typeOption4.setOnClickListener(this);
        typeOption5.setOnClickListener(this);
        typeOption6.setOnClickListener(this);
        typeOption7.setOnClickListener(this);
        typeOption8.setOnClickListener(this);
        typeOption9.setOnClickListener(this);

        addressLayout.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        costLayout.setOnClickListener(this);
        costOption1.setOnClickListener(this);
        costOption2.setOnClickListener(this);
        costOption3.setOnClickListener(this);

        detailLayout.setOnClickListener(this);

        introductionLayout.setOnClickListener(this);

        phoneLayout.setOnClickListener(this);
        phoneOption1.setOnClickListener(this);
        phoneOption2.setOnClickListener(this);

        signLayout.setOnClickListener(this);
        signOption1.setOnClickListener(this);
        signOption2.setOnClickListener(this);

        submit.setOnClickListener(this);

    }

    @Override
    protected void handleIntent(Intent intent) {
        // May be null if the launcher set no "type" extra; submitParty, postParty and
        // openAddressPicker all read it.
        partyMode = intent.getStringExtra("type");
    }

    @Override
    protected void initData() {
        imageAdapter = new AddPartyImageAdapter(this);
        recyclerView.setAdapter(imageAdapter);

        // Seeds the list with the single "add" tile so the row is never empty and position 0
        // always opens the picker.
        selectedImages = new ArrayList<>();
        AddPartyImageBean imageBean = new AddPartyImageBean();
        imageBean.isAdd = true;
        selectedImages.add(imageBean);
        imageAdapter.setImages(selectedImages);
        imageAdapter.setImageActionListener(new AddPartyImageAdapter.ImageActionListener() {
            @Override
            public void onImageClick(AddPartyImageBean imageBean, int position) {
                // Only the "add" tile opens the picker. A size below 13 means at most 12 real
                // images plus the tile, so the 13th tap shows the limit toast.
                if (selectedImages.get(position).isAdd) {
                    if (selectedImages.size() < 13) {
                        launchImagePicker();
                    } else {
                        Toast.makeText(AddPartyActivity.this, "最多添加12张", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onImageDelete(AddPartyImageBean imageBean, int position) {
                // Removes whatever sits at the tapped position and redraws the whole row.
                selectedImages.remove(position);
                imageAdapter.notifyDataSetChanged();
            }
        });

        // Default choices: type option 9 and the first option of cost, phone and sign, so every
        // index is set before the first submit.
        selectType(9);
        selectCost(1);
        selectPhone(1);
        selectSign(1);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.itv_add_party_back:
                finish();
                break;
            case R.id.ll_add_party_type:
                // Type, cost, detail, phone and sign panels all use this toggle: a flag plus
                // visibility plus the arrow text, kept in step on every tap.
                if (typeExpanded) {
                    typePanel.setVisibility(View.GONE);
                    typeArrow.setText(R.string.arrow_down);
                    typeExpanded = false;
                } else {
                    typePanel.setVisibility(View.VISIBLE);
                    typeArrow.setText(R.string.arrow_top);
                    typeExpanded = true;
                }
                break;
            case R.id.tv_add_party_type_1:
                selectType(1);
                break;
            case R.id.tv_add_party_type_2:
                selectType(2);
                break;
            case R.id.tv_add_party_type_3:
                selectType(3);
                break;
            case R.id.tv_add_party_type_4:
                selectType(4);
                break;
            case R.id.tv_add_party_type_5:
                selectType(5);
                break;
            case R.id.tv_add_party_type_6:
                selectType(6);
                break;
            case R.id.tv_add_party_type_7:
                selectType(7);
                break;
            case R.id.tv_add_party_type_8:
                selectType(8);
                break;
            case R.id.tv_add_party_type_9:
                selectType(9);
                break;
            case R.id.ll_add_party_address:
                // The address field opens a different picker in each party mode; its result comes
                // back through one of the @Subscribe methods.
                openAddressPicker();
                break;
            case R.id.tv_add_party_start_time:
                // timeTarget must be set before the popup opens, because confirm reads it later to
                // choose which field gets the text.
                timeTarget = TIME_START;
                showDatePicker();
                break;
            case R.id.tv_add_party_end_time:
                timeTarget = TIME_END;
                showDatePicker();
                break;
            case R.id.ll_add_party_cost:
                if (costExpanded) {
                    costPanel.setVisibility(View.GONE);
                    costArrow.setText(R.string.arrow_down);
                    costExpanded = false;
                } else {
                    costPanel.setVisibility(View.VISIBLE);
                    costArrow.setText(R.string.arrow_top);
                    costExpanded = true;
                }
                break;
            case R.id.tv_add_party_cost_1:
                selectCost(1);
                break;
            case R.id.tv_add_party_cost_2:
                selectCost(2);
                break;
            case R.id.tv_add_party_cost_3:
                selectCost(3);
                break;
            case R.id.ll_add_party_detail:
                if (detailExpanded) {
                    detailPanel.setVisibility(View.GONE);
                    detailArrow.setText(R.string.arrow_down);
                    detailExpanded = false;
                } else {
                    detailPanel.setVisibility(View.VISIBLE);
                    detailArrow.setText(R.string.arrow_top);
                    detailExpanded = true;
                }
                break;
            case R.id.ll_add_party_introduction:
                // Passes the current introduction so the editor can show it again; the saved text
                // returns through onPartyIntroductionSaveEvent.
                ActivityNavigator.openAddPartyIntroduction(this,introduction);
                break;
            case R.id.ll_add_party_phone:
                if (phoneExpanded) {
                    phonePanel.setVisibility(View.GONE);
                    phoneArrow.setText(R.string.arrow_down);
                    phoneExpanded = false;
                } else {
                    phonePanel.setVisibility(View.VISIBLE);
                    phoneArrow.setText(R.string.arrow_top);
                    phoneExpanded = true;
                }
                break;
            case R.id.tv_add_party_phone_1:
                selectPhone(1);
                break;
            case R.id.tv_add_party_phone_2:
                selectPhone(2);
                break;
            case R.id.ll_add_party_sign:
                if (signExpanded) {
                    signPanel.setVisibility(View.GONE);
                    signArrow.setText(R.string.arrow_down);
                    signExpanded = false;
                } else {
                    signPanel.setVisibility(View.VISIBLE);
                    signArrow.setText(R.string.arrow_top);
                    signExpanded = true;
                }
                break;
            case R.id.tv_add_party_sign_1:
                selectSign(1);
                break;
            case R.id.tv_add_party_sign_2:
                selectSign(2);
                break;
            case R.id.tv_add_party_submit:
                submitParty();
                break;
            case R.id.tv_datepicker_confirm:
                // Copies the wheel values into the target field first, then closes the popup; its
                // dismiss listener restores the window alpha.
                confirmDateSelection();
                dismissPopup();
                break;
            case R.id.tv_datepicker_cancel:
                dismissPopup();
                break;
            case R.id.tv_popupwindow_result_confirm:
                // Confirm on the success popup leaves this form for the user's party list and
                // finishes this screen.
                ActivityNavigator.startActivity(this, MyPartyActivity.class);
                finish();
                break;
        }


    }

    //返回选择图片结果
    private void handlePickedImage(Intent imageIntent){
        // The content URI is resolved to a file path and then decoded into a full-size Bitmap,
        // which is kept in memory until upload.
        Uri uri = imageIntent.getData();
        String pathResult = DensityUtils.getPathFromUri(this, uri);
        Bitmap bitmap = BitmapFactory.decodeFile(pathResult);
        AddPartyImageBean imageBean = new AddPartyImageBean();
        imageBean.image = bitmap;
        // Inserting at index 1 keeps the "add" tile at 0 and puts the newest image first; with
        // only the tile present, add appends, which lands at the same index 1.
        if (selectedImages.size() > 1) {
            selectedImages.add(1, imageBean);
        } else {
            selectedImages.add(imageBean);
        }
        imageAdapter.setImages(selectedImages);
        // Scrolls back to the start so the new image, now at index 1, is on screen next to the
        // tile.
        scrollImagesToStart();
    }

    //选择图片
    private void launchImagePicker(){
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick,pickImageRequestCode);
    }

    //图片recyclerView自动归位0
    private void scrollImagesToStart(){
        imageLayoutManager.scrollToPositionWithOffset(0,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled pick, another request code or a null intent leaves the image list as it was.
        if(resultCode == RESULT_OK){
            if(requestCode == pickImageRequestCode){
                if(data != null){
                    handlePickedImage(data);
                }
            }
        }
    }

    /**
     * Clears all nine options before marking one, so only one stays selected; a FLAG outside 1 to
     * 9 leaves none selected and typeIndex unchanged.
     */
    private void selectType(int FLAG) {
        typeOption1.setSelected(false);
        typeOption2.setSelected(false);
        typeOption3.setSelected(false);
        typeOption4.setSelected(false);
        typeOption5.setSelected(false);
        typeOption6.setSelected(false);
        typeOption7.setSelected(false);
        typeOption8.setSelected(false);
        typeOption9.setSelected(false);

        // The label shown in the collapsed row is copied from the chosen option's own text, so it
        // always matches what the panel shows.
        switch (FLAG) {
            case 1:
                typeOption1.setSelected(true);
                typeText.setText(typeOption1.getText().toString());
                typeIndex = 1;
                break;
            case 2:
                typeOption2.setSelected(true);
                typeText.setText(typeOption2.getText().toString());
                typeIndex = 2;
                break;
            case 3:
                typeOption3.setSelected(true);
                typeText.setText(typeOption3.getText().toString());
                typeIndex = 3;
                break;
            case 4:
                typeOption4.setSelected(true);
                typeText.setText(typeOption4.getText().toString());
                typeIndex = 4;
                break;
            case 5:
                typeOption5.setSelected(true);
                typeText.setText(typeOption5.getText().toString());
                typeIndex = 5;
                break;
            case 6:
                typeOption6.setSelected(true);
                typeText.setText(typeOption6.getText().toString());
                typeIndex = 6;
                break;
            case 7:
                typeOption7.setSelected(true);
                typeText.setText(typeOption7.getText().toString());
                typeIndex = 7;
                break;
            case 8:
                typeOption8.setSelected(true);
                typeText.setText(typeOption8.getText().toString());
                typeIndex = 8;
                break;
            case 9:
                typeOption9.setSelected(true);
                typeText.setText(typeOption9.getText().toString());
                typeIndex = 9;
                break;
        }
    }

    /**
     * Works like selectType for the three cost options; costIndex 1 to 3 picks from
     * costTypeValues.
     */
    private void selectCost(int FLAG) {
        costOption1.setSelected(false);
        costOption2.setSelected(false);
        costOption3.setSelected(false);

        switch (FLAG) {
            case 1:
                costOption1.setSelected(true);
                costText.setText(costOption1.getText().toString());
                costIndex = 1;
                break;
            case 2:
                costOption2.setSelected(true);
                costText.setText(costOption2.getText().toString());
                costIndex = 2;
                break;
            case 3:
                costOption3.setSelected(true);
                costText.setText(costOption3.getText().toString());
                costIndex = 3;
                break;
        }
    }

    /**
     * Works like selectType for the two phone options; phoneIndex picks "only" or "none" from
     * phoneStatusValues.
     */
    private void selectPhone(int FLAG) {
        phoneOption1.setSelected(false);
        phoneOption2.setSelected(false);

        switch (FLAG) {
            case 1:
                phoneOption1.setSelected(true);
                phoneText.setText(phoneOption1.getText().toString());
                phoneIndex = 1;
                break;
            case 2:
                phoneOption2.setSelected(true);
                phoneText.setText(phoneOption2.getText().toString());
                phoneIndex = 2;
                break;
        }
    }

    /**
     * Works like selectType for the two sign options; signIndex picks "noneed" or "needed" from
     * signTypeValues.
     */
    private void selectSign(int FLAG) {
        signOption1.setSelected(false);
        signOption2.setSelected(false);

        switch (FLAG) {
            case 1:
                signOption1.setSelected(true);
                signText.setText(signOption1.getText().toString());
                signIndex = 1;
                break;
            case 2:
                signOption2.setSelected(true);
                signText.setText(signOption2.getText().toString());
                signIndex = 2;
                break;
        }
    }


    //设置滚轮
    private void showDatePicker() {

        // Dims the activity window behind the popup; the dismiss listener sets it back to 1.0.
        setWindowAlpha(0.7f);

        View popupView = View.inflate(this, R.layout.popupwindow_datepicker, null);
        // A new popup and a new set of wheels are built on every open, so the wheels start again
        // at the current time each time.
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        yearWheel = (WheelView) popupView.findViewById(R.id.wv_year);
        monthWheel = (WheelView) popupView.findViewById(R.id.wv_month);
        dayWheel = (WheelView) popupView.findViewById(R.id.wv_day);
        hourWheel = (WheelView) popupView.findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) popupView.findViewById(R.id.wv_minute);
        TextView confirm = (TextView) popupView.findViewById(R.id.tv_datepicker_confirm);
        TextView cancel = (TextView) popupView.findViewById(R.id.tv_datepicker_cancel);

        /*
         * 滚轮设置算法
         * 1.初始化当前日期
         * 2.初始化年 => 年列表与当前年相匹配,并设置listener
         * 3.初始化月 => 月列表与当前月相匹配,并设置listener
         * 4.初始化天 => 根据月列表显示天列表,并匹配天,设置listener
         * 5.初始化时分
         */

        initWheels();

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Restores full alpha on every kind of dismissal, whether by confirm, cancel or an outside
        // touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        // The popup is anchored at the bottom of the screen at full width and its content height.
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Shown after a 201 reply. It fills the screen and reuses the popupWindow field, so
     * dismissPopup acts on whichever popup was built last.
     */
    private void showResultDialog() {

        setWindowAlpha(0.7f);

        View v = View.inflate(this, R.layout.popupwindow_result, null);
        TextView confirm = (TextView) v.findViewById(R.id.tv_popupwindow_result_confirm);

        popupWindow = new PopupWindow(v);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        confirm.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Dismisses the last popup stored in popupWindow; it depends on showDatePicker or
     * showResultDialog having set that field first.
     */
    protected void dismissPopup() {
        popupWindow.dismiss();
    }


    /**
     * An alpha of exactly 1 clears the dim flag and any other value sets it, so 0.7 dims the
     * window and 1.0 undoes it.
     */
    private void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (lp.alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }


    /**
     * Order matters: initCurrentDate fills the selected* fields that every wheel matches against,
     * and initDayWheel creates dayAdapter, which the year and month listeners refill.
     */
    private void initWheels() {
        initCurrentDate();
        initYearWheel();
        initMonthWheel();
        initDayWheel();
        initHourWheel();
        initMinuteWheel();
    }

    private void initYearWheel() {
        // The list is final because the listener closes over it to map a wheel index back to a
        // year.
        final ArrayList<String> years = buildYearList();
        StringWheelAdapter yearAdapter = new StringWheelAdapter(this, years);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        // Finds the index of the current year among 1970 to 2070, so the current year maps to
        // index year - 1970; a year outside that range leaves index 0.
        int yearWeizhi = 0;
        for (int i = 0; i < years.size(); i++) {
            if (years.get(i).equals("" + selectedYear)) {
                yearWeizhi = i;
                break;
            }
        }
        yearWheel.setCurrentItem(yearWeizhi);
        yearWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A new year rebuilds the day list, because February's length depends on it, and
                // then moves the day wheel to its first item.
                selectedYear = Integer.parseInt(years.get(newValue));
                dayAdapter.setItems(buildDayList(selectedYear, selectedMonth));
                dayWheel.setCurrentItem(0);
            }
        });
    }

    private void initMonthWheel() {
        final ArrayList<String> months = buildMonthList();
        StringWheelAdapter monthAdapter = new StringWheelAdapter(this, months);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        // Months are stored as "1" to "12" without padding, so the current month matches at index
        // month - 1.
        int monthWeizhi = 0;
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).equals("" + selectedMonth)) {
                monthWeizhi = i;
                break;
            }
        }
        monthWheel.setCurrentItem(monthWeizhi);
        monthWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changing the month rebuilds the days in the same way: switching to month 4 gives
                // 30 items, and the wheel goes back to item 0.
                selectedMonth = Integer.parseInt(months.get(newValue));
                dayAdapter.setItems(buildDayList(selectedYear, selectedMonth));
                dayWheel.setCurrentItem(0);
            }
        });
    }

    private void initDayWheel() {
        // This list is captured once; dayAdapter.setItems refills it in place, so this listener
        // reads the current days.
        final ArrayList<String> days = buildDayList(selectedYear, selectedMonth);
        dayAdapter = new StringWheelAdapter(this, days);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);
        // Day labels are unpadded, so today's day d matches at index d - 1.
        int dayWeizhi = 0;
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).equals("" + selectedDay)) {
                dayWeizhi = i;
                break;
            }
        }
        dayWheel.setCurrentItem(dayWeizhi);
        dayWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The size check keeps the index lookup from running when the day list has no
                // items.
                if (days.size() > 0) {
                    selectedDay = Integer.parseInt(days.get(newValue));
                }
            }
        });
    }

    private void initHourWheel() {
        final ArrayList<String> hours = buildHourList();
        StringWheelAdapter hourAdapter = new StringWheelAdapter(this, hours);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);
        // hour items are zero-padded, so match against the padded value
        String selectedHourString;
        if (selectedHour < 10) {
            selectedHourString = "0" + selectedHour;
        } else {
            selectedHourString = "" + selectedHour;
        }
        int hourWeizhi = 0;
        for (int i = 0; i < hours.size(); i++) {
            if (hours.get(i).equals(selectedHourString)) {
                hourWeizhi = i;
                break;
            }
        }
        hourWheel.setCurrentItem(hourWeizhi);
        hourWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Integer.parseInt reads the padded label, so "07" gives 7.
                selectedHour = Integer.parseInt(hours.get(newValue));
            }
        });
    }

    private void initMinuteWheel() {
        final ArrayList<String> minutes = buildMinuteList();
        StringWheelAdapter minuteAdapter = new StringWheelAdapter(this, minutes);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        // Minutes are padded like hours, so minute 7 matches the item "07" at index 7.
        String selectedMinuteString;
        if (selectedMinute < 10) {
            selectedMinuteString = "0" + selectedMinute;
        } else {
            selectedMinuteString = "" + selectedMinute;
        }
        int minuteWeizhi = 0;
        for (int i = 0; i < minutes.size(); i++) {
            if (minutes.get(i).equals(selectedMinuteString)) {
                minuteWeizhi = i;
                break;
            }
        }
        minuteWheel.setCurrentItem(minuteWeizhi);
        minuteWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Stores the chosen minute as a plain int; confirmDateSelection pads it again when
                // building the text.
                selectedMinute = Integer.parseInt(minutes.get(newValue));
            }
        });
    }

    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the "1" to "12" month labels.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DATE);
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
    }

    private ArrayList<String> buildYearList() {
        ArrayList<String> yearList = new ArrayList<>();
        // Gives 101 entries, one for each year from 1970 to 2070 inclusive.
        for (int i = 1970; i <= 2070; i++) {
            yearList.add("" + i);
        }
        return yearList;
    }

    private ArrayList<String> buildMonthList() {
        ArrayList<String> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add("" + i);
        }
        return monthList;
    }

    private ArrayList<String> buildDayList(int year, int month) {
        int maxDayInMonth = 0;
        // February gets 29 days when the year divides by 4 and 28 otherwise; each other month gets
        // its fixed length, and a month outside 1 to 12 keeps 0 and gives an empty list.
        if (month == 2) {
            maxDayInMonth = year % 4 == 0 ? 29 : 28;
        } else {
            switch (month) {
                case 1:
                    maxDayInMonth = 31;
                    break;
                case 3:
                    maxDayInMonth = 31;
                    break;
                case 4:
                    maxDayInMonth = 30;
                    break;
                case 5:
                    maxDayInMonth = 31;
                    break;
                case 6:
                    maxDayInMonth = 30;
                    break;
                case 7:
                    maxDayInMonth = 31;
                    break;
                case 8:
                    maxDayInMonth = 31;
                    break;

                case 9:
                    maxDayInMonth = 30;
                    break;
                case 10:
                    maxDayInMonth = 31;
                    break;
                case 11:
                    maxDayInMonth = 30;
                    break;
                case 12:
                    maxDayInMonth = 31;
                    break;
            }
        }
        ArrayList<String> dayList = new ArrayList<>();
        // Day labels run from "1" to the month's length: month 4 gives "1" to "30".
        for (int i = 1; i <= maxDayInMonth; i++) {
            dayList.add("" + i);
        }
        return dayList;
    }

    private ArrayList<String> buildHourList() {
        ArrayList<String> hourList = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            // Values below 10 get a leading zero, so the hour wheel shows "00" to "23" and the
            // minute wheel "00" to "59".
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add("" + i);
            }
        }
        return hourList;

    }

    private ArrayList<String> buildMinuteList() {
        ArrayList<String> minuteList = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minuteList.add("0" + i);
            } else {
                minuteList.add("" + i);
            }
        }
        return minuteList;

    }

    /**
     * Builds text of the form year-month-day hour:minute. Only the hour and minute are padded, so
     * month 3, day 5, hour 9 and minute 7 give "-3-5 09:07" after the year.
     */
    private void confirmDateSelection() {
        String hour;
        if (selectedHour < 10) {
            hour = "0" + selectedHour;
        } else {
            hour = selectedHour + "";
        }
        String minute;
        if (selectedMinute < 10) {
            minute = "0" + selectedMinute;
        } else {
            minute = selectedMinute + "";
        }
        // The same text is kept in a field for toTimestamp and shown in the matching TextView,
        // which submitParty checks against its hint.
        if (timeTarget == TIME_START) {
            startTime = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + hour + ":" + minute;
            startTimeText.setText(startTime);
        } else if (timeTarget == TIME_END) {
            endTime = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + hour + ":" + minute;
            endTimeText.setText(endTime);
        }
    }

    private void submitParty() {

        // Checks run in a fixed order and only the first problem is shown. The address and time
        // checks also reject the hint text the field shows before a choice is made.
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(addressText.getText().toString()) || addressText.getText().toString()
                .equals("请选择地点")) {
            Toast.makeText(this,"地址不能为空",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTimeText.getText().toString()) || startTimeText.getText().toString()
                .equals("请选择时间")) {
            Toast.makeText(this,"开始时间不能为空",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(endTimeText.getText().toString()) || endTimeText.getText().toString()
                .equals("请选择时间")) {
            Toast.makeText(this,"结束时间不能为空",Toast.LENGTH_SHORT).show();
        } else if (!partyMode.equals("offline") || selectedPoi != null) {
            // The member count is only checked for being non-empty here; the raw text is sent as
            // total_count.
            if (TextUtils.isEmpty(memberCountEdit.getText().toString())) {
                Toast.makeText(this, "参与人数不能为空", Toast.LENGTH_SHORT).show();
            } else {
                uploadImagesAndSubmit();
            }
        }
    }

    private void uploadImagesAndSubmit() {

        // The loading dialog stays up until postParty's callback or a failed upload dismisses it.
        loadingDialog = LoadingDialog.createLoading(this);
        loadingDialog.show();

        // Reset on each submit so that counting callbacks starts again from zero.
        uploadedUrls = new ArrayList<>();

        // A list with only the "add" tile has no images to upload, so the post goes out right away
        // with an empty image array.
        if (selectedImages.size() < 2) {
            postParty();
        } else {
            // Starts at 1 to skip the tile; every real image starts its own background upload and
            // they may finish in any order.
            for (int i = 1; i < selectedImages.size(); i++) {

                // Each file is named from the title plus the slot index, so a title "Trip" with
                // two images gives "Trip1.png" and "Trip2.png".
                final AVFile file = new AVFile(titleEdit.getText().toString()+i+".png", bitmapToBytes(selectedImages.get
                        (i).image));
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        LogUtil.debug(file.getUrl());
                        // A failed upload stops the post: its count is never reached.
                        if (e != null) {
                            Toast.makeText(AddPartyActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            return;
                        }
                        // URLs are added in the order the uploads finish, so the image array
                        // follows completion order rather than list order.
                        uploadedUrls.add(file.getUrl());
                        // Posts once the number of completed callbacks equals the number of real
                        // images (size - 1).
                        if (uploadedUrls.size() == selectedImages.size() - 1) {
                            postParty();
                        }
                    }
                });
            }
        }
    }

    /**
     * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality of 100 has no effect.
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ByteArrayOutputStream keeps its buffer after close, so toByteArray still returns all the
        // compressed bytes.
        return baos.toByteArray();
    }

    private void postParty() {
        // Each index is shifted down by 1 to read the value arrays; with the defaults this gives
        // type "other", fee "aa", tel_status "only" and way "noneed".
        String title = titleEdit.getText().toString(),
                address = addressText.getText().toString(),
                type = partyTypeValues[typeIndex - 1],
                way = signTypeValues[signIndex - 1],
                startTime = toTimestamp(this.startTime),
                endTime = toTimestamp(this.endTime),
                memberCount = memberCountEdit.getText().toString(),
                cost = costTypeValues[costIndex - 1],
                longitude = "", latitude = "",
                contact = phoneEdit.getText().toString(),
                contactStatus = phoneStatusValues[phoneIndex - 1],
                partyMode = this.partyMode;


        // Coordinates are read from the chosen POI only for offline parties; online parties leave
        // them empty and do not send them.
        if (partyMode.equals("offline")) {
            longitude = selectedPoi.getLatLonPoint().getLongitude() + "";
            latitude = selectedPoi.getLatLonPoint().getLatitude() + "";
        }

        final JSONArray images = new JSONArray();
        JSONObject data = new JSONObject();

        try {
            // The upload URLs are copied into the JSON array by index, keeping the order of
            // uploadedUrls.
            for (int i = 0; i < uploadedUrls.size(); i++) {
                images.put(i, uploadedUrls.get(i));
            }
            data.put("title", title);
            data.put("type", type);
            data.put("location", address);
            data.put("way", way);
            data.put("start_time", startTime);
            data.put("end_time", endTime);
            data.put("total_count", memberCount);
            data.put("fee", cost);
            data.put("image", images);
            // info holds the last text saved from the introduction screen.
            data.put("info", introduction);

            // longitude and latitude are added only in offline mode, matching the values read
            // above.
            if (partyMode.equals("offline")) {
                data.put("longitude", longitude);
                data.put("latitude", latitude);
            }
            data.put("tel", contact);
            data.put("tel_status", contactStatus);
            data.put("line_way", partyMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson("https://staging.api.example/api/v1/activity/activity-main", data.toString(), new HttpRequest
                .ResponseCallback() {
            @Override
            public void onError(int errorCode, final String errorMessage) {
                LogUtil.debug(errorMessage);
                // For a 400 the first non-empty field error, in the order checked below, becomes
                // the toast; any other error shows 未知错误.
                if (errorCode == 400) {
                    // The error body is parsed into a field-to-message map, which the check below
                    // reads.
                    final HashMap<String, String> map = JsonUtils.parseJsonToMap(errorMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String e;
                            // Only these six fields are checked: a message for a field such as tel
                            // is never shown and falls through to 未知错误.
                            if (!TextUtils.isEmpty(map.get("title"))) {
                                e = map.get("title");
                            } else if (!TextUtils.isEmpty(map.get("location"))) {
                                e = map.get("location");
                            } else if (!TextUtils.isEmpty(map.get("start_time"))) {
                                e = map.get("start_time");
                            } else if (!TextUtils.isEmpty(map.get("end_time"))) {
                                e = map.get("end_time");
                            } else if (!TextUtils.isEmpty(map.get("total_count"))) {
                                e = map.get("total_count");
                            } else if (!TextUtils.isEmpty(map.get("fee"))) {
                                e = map.get("fee");
                            } else {
                                e = "未知错误";
                            }
                            Toast.makeText(AddPartyActivity.this, e, Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddPartyActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onResponse(int statusCode, String responseData) {
                LogUtil.debug(responseData);
                // Only a 201 counts as success. UI work is posted with runOnUiThread so it runs on
                // the main thread whatever thread delivers the callback.
                if (statusCode == 201) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            showResultDialog();
                        }
                    });
                } else {
                    // Any other 2xx is shown as onError shows a non-400 error.
                    onError(statusCode, responseData);
                }
            }
        });
    }

    private void openAddressPicker() {

        // Online opens the link entry screen and offline opens the POI chooser; any other mode
        // string opens nothing.
        switch (partyMode) {
            case "online":
                ActivityNavigator.startActivity(this, OnlineAddressActivity.class);
                break;
            case "offline":
                ActivityNavigator.startActivity(this, AddressChooseActivity.class);
                break;
        }
    }

    @Subscribe
    public void onOfflineAddressChooseEvent(PoiBean e) {
        // Stores the whole POI for its coordinates and shows its title as the address text that
        // submitParty checks.
        selectedPoi = e.poi;
        addressText.setText(selectedPoi.getTitle());
    }

    @Subscribe
    public void onOnlineAddressChooseEvent(UrlBean e) {
        // Online addresses fill only the text; selectedPoi stays unset, which online mode never
        // needs.
        addressText.setText(e.url);
    }

    @Subscribe
    public void onPartyIntroductionSaveEvent(IntroductionBean e){
        // The stored text is sent as info and passed back to the editor when it is opened again.
        introduction = e.introduction;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Parses the wall-clock text built by confirmDateSelection in the device's default time zone;
     * parsing accepts the unpadded month and day.
     */
    public static String toTimestamp(String time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1 = null;
        try {
            // On a ParseException d1 stays null; on success getTime is in milliseconds and is
            // divided by 1000 to give whole seconds.
            d1 = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //毫秒转换为秒
        return String.valueOf(d1.getTime() / 1000);
    }
}
