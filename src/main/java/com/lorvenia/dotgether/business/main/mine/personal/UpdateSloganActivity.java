/*
 * Edits the slogan field through the shared profile form, prefilled from the cached profile; an
 * empty value is allowed.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseApplication;

/**
 * Edits the slogan of the logged-in member.
 */
public class UpdateSloganActivity extends UpdateProfileActivity {

    public UpdateSloganActivity() {
        super(R.string.ui_update_slogan_title, "slogan", null);
    }

    @Override
    protected void initData() {
        // Set before super.initData so the box shows the cached slogan, overriding any "content"
        // extra.
        content = BaseApplication.getInstance().getProfile().profile.slogan;
        super.initData();
    }
}
