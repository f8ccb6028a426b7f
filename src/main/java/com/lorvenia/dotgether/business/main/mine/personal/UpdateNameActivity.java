package com.lorvenia.dotgether.business.main.mine.personal;

import com.lorvenia.dotgether.R;

/**
 * Edits the nickname, which the caller passes in the "content" extra.
 */
public class UpdateNameActivity extends UpdateProfileActivity {

    public UpdateNameActivity() {
        // An empty nickname is refused with this warning before any request is made.
        super(R.string.ui_update_name_title, "nickname", "昵称不能为空");
    }
}
