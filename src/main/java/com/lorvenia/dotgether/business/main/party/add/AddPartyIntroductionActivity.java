/*
 * Lets the user edit a party's introduction text, prefilled from the "content" intent extra. The
 * back button closes the screen without sending anything. Save posts the editor's text as an
 * IntroductionBean on the default EventBus and closes the screen, so the text reaches whichever
 * subscriber listens for that event. Tapping the background container focuses the editor and opens
 * the soft keyboard.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.event.IntroductionBean;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

public class AddPartyIntroductionActivity extends BaseActivity {
    private EditText contentEdit;
    private String introduction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_party_introduction;
    }

    @Override
    protected void initViews() {
        ImageTextView backTv = (ImageTextView) findViewById(R.id.itv_add_party_introduction_back);
        TextView submitTv = (TextView) findViewById(R.id.tv_add_party_introduction_save);
        contentEdit = (EditText) findViewById(R.id.edt_add_party_introduction_content);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);

        backTv.setOnClickListener(this);
        container.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // If the extra is missing this stays null, and setText then shows an empty editor.
        introduction = intent.getStringExtra("content");
    }

    @Override
    protected void initData() {
        // The status bar is tinted to match the screen before the stored text is put into the
        // editor.
        applyStatusBarColor(Color.parseColor("#F6F5F8"));
        contentEdit.setText(introduction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_add_party_introduction_back:
                finish();
                break;
            case R.id.tv_add_party_introduction_save:
                submitIntroduction();
                break;
            case R.id.rl_container:
                // The focusable flags are set before requestFocus so the editor can take focus
                // even if the layout turned them off. showSoftInput then opens the keyboard for
                // that editor.
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
                break;
        }
    }

    private void submitIntroduction() {
        String content = contentEdit.getText().toString();
        // The text is posted as typed, with no check for empty content, and the screen closes
        // right after posting.
        EventBus.getDefault().post(new IntroductionBean(content));
        finish();
    }

    public void applyStatusBarColor(int color) {
        // setStatusBarColor exists only from Lollipop on, so older versions keep their default
        // bar. The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
        // that the window itself paints the bar in the given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
