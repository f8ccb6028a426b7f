/*
 * Edits the school field through the shared profile form, prefilled from the cached profile; an
 * empty value is allowed.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseApplication;

/**
 * Edits the school of the logged-in member.
 */
public class UpdateSchoolActivity extends UpdateProfileActivity {

    public UpdateSchoolActivity() {
        super(R.string.ui_update_school_title, "school", null);
    }

    @Override
    protected void initData() {
        // Set before super.initData so the box shows the cached school, overriding any "content"
        // extra.
        content = BaseApplication.getInstance().getProfile().profile.school;
        super.initData();
    }
}
