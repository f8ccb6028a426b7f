/*
 * Edits the age field through the shared profile form, prefilled from the cached profile; an empty
 * age is refused with the given warning.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseApplication;

/**
 * Edits the age of the logged-in member.
 */
public class UpdateAgeActivity extends UpdateProfileActivity {

    public UpdateAgeActivity() {
        super(R.string.ui_update_age_title, "age", "年龄不符合要求");
    }

    @Override
    protected void initData() {
        // Set before super.initData so the text box shows the cached age, overriding any "content"
        // extra.
        content = BaseApplication.getInstance().getProfile().profile.age;
        super.initData();
    }
}
