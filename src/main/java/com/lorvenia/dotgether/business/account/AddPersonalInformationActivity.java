/*
 * Collects a first profile and posts it as one JSON object. The two gender views set the gender
 * field and recolour themselves. The hometown and job views open chooser screens, whose picks come
 * back as EventBus events (PairBean, JobNameBean) that fill hometownAdcode, job and their labels.
 * Submit checks the trimmed nickname and the gender, then submitProfile posts all four values. A
 * 200 reply is parsed into the application's profile and the main screen opens.
 */
package com.lorvenia.dotgether.business.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.event.JobNameBean;
import com.lorvenia.dotgether.support.event.PairBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-time profile after login or registration: nickname and gender are required, hometown and
 * job are picked on the chooser screens. The whole set is posted once, then the main screen opens.
 */
public class AddPersonalInformationActivity extends BaseActivity {

    private EditText nameInput;
    private TextView maleView;
    private TextView femaleView;
    private TextView hometownText;
    private TextView jobText;
    // "1" is male and "0" female, as everywhere in the profile.
    private String gender;
    /**
     * Set only by onHometownChooseEvent and stays null until a hometown is picked; the label shows
     * the name, but this adcode is what gets sent.
     */
    private String hometownAdcode;
    /**
     * Set only by onJobChooseEvent; the same string is both shown in jobText and sent.
     */
    private String job;

    @Override
    protected int getLayoutId() {
        // Registered before the chooser screens can be opened; undone in onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_add_personal_information;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_add_personal_information_back);
        nameInput = (EditText) findViewById(R.id.edt_add_personal_information_name);
        maleView = (TextView) findViewById(R.id.tv_add_personal_information_male);
        femaleView = (TextView) findViewById(R.id.tv_add_personal_information_female);
        hometownText = (TextView) findViewById(R.id.tv_add_personal_information_hometown);
        jobText = (TextView) findViewById(R.id.tv_add_personal_information_job);
        TextView submitButton = (TextView) findViewById(R.id.tv_add_personal_information_submit);
        backButton.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        hometownText.setOnClickListener(this);
        jobText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Nothing to load: every value comes from the user or from the chooser events.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_add_personal_information_back:
                finish();
                break;
            case R.id.tv_add_personal_information_male:
                chooseGender("1");
                break;
            case R.id.tv_add_personal_information_female:
                chooseGender("0");
                break;
            case R.id.tv_add_personal_information_hometown:
                // The pick does not come back as an activity result but later, through
                // onHometownChooseEvent.
                ActivityNavigator.startActivity(this, ChooseProvinceActivity.class);
                break;
            case R.id.tv_add_personal_information_job:
                // The chosen job comes back through onJobChooseEvent.
                ActivityNavigator.startActivity(this, ChooseJob1Activity.class);
                break;
            case R.id.tv_add_personal_information_submit:
                // The nickname is checked after trimming, so a name of only spaces counts as
                // empty. The same trimmed text is what submitProfile sends.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else if (gender == null) {
                    Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
                } else {
                    submitProfile();
                }
                break;
        }
    }

    /**
     * Stores "1" or "0" and recolours both views so that only the chosen one is highlighted. For
     * example, "0" sets the male view to 0xFF999999 and the female view to its own colour.
     */
    private void chooseGender(String gender) {
        this.gender = gender;
        // The same colours as the gender marks on the Mine tab.
        maleView.setTextColor(gender.equals("1") ? 0xFF2EA8E7 : 0xFF999999);
        femaleView.setTextColor(gender.equals("0") ? 0xFFF7669A : 0xFF999999);
    }

    /**
     * Each put only adds a key with a value. A JSONException is printed and not rethrown, so the
     * request is still sent with whatever keys were added.
     */
    private void submitProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", nameInput.getText().toString().trim());
            jsonObject.put("gender", gender);
            // A hometown or job that was not picked is null, and put leaves the key out.
            jsonObject.put("hometown_adcode", hometownAdcode);
            jsonObject.put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                // Any other status is only logged. On 200 the response body becomes the
                // application's current profile before the main screen opens.
                if (statusCode == 200) {
                    BaseApplication.getInstance().setProfile(ProfileBean.getBean(responseBody));
                    ActivityNavigator.startMainActivity(AddPersonalInformationActivity.this);
                }
            }
        });
    }

    @Subscribe
    public void onHometownChooseEvent(PairBean event) {
        // event.adcode is kept for the request, while event.name is only displayed.
        this.hometownAdcode = event.adcode;
        hometownText.setText(event.name);
    }

    @Subscribe
    public void onJobChooseEvent(JobNameBean event) {
        this.job = event.job;
        jobText.setText(event.job);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
