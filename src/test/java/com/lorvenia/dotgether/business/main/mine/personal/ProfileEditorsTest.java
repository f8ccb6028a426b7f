/*
 * Walks the personal information screen through its field editors, checking that each saved value
 * shows on that screen. The test logs in as a newly created member, opens the screen from the Mine
 * tab, and then uses two helpers for each field. `open` taps a row and returns the editor it
 * started. `save` types a value, submits it and blocks until the editor is finishing, so the
 * assertion that follows can read the information screen at once. At the end the school editor is
 * reopened to check that it is prefilled with the saved value.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import backend.Members;

/**
 * The profile editors opened from the personal information screen: each saves its field on the
 * server, and the screen redraws from the returned profile.
 */
public class ProfileEditorsTest extends AppTestCase {

    /**
     * The member is created on the test backend before launch, so the name editor is expected to
     * open prefilled with that member's name.
     */
    @Test
    public void editorsSaveTheirFieldsAndTheScreenRedraws() {
        MainActivity main = launchAs(Members.create("13800000001", "小明", "1"));
        main.findViewById(R.id.bottom_tap_4).performClick();
        // Settling first lets the tab switch complete, so the fragment in the container exists
        // when its view is read on the next line.
        settle();
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.ll_mine_personal).performClick();
        PersonalInformationActivity info = next(main, PersonalInformationActivity.class);

        UpdateNameActivity name = open(info, R.id.ll_personal_information_name, UpdateNameActivity.class);
        assertEquals("小明", text(name, R.id.edt_update_profile_content));
        save(name, R.id.edt_update_profile_content, "小刚", R.id.tv_update_profile_submit);
        // No wait precedes this check, so the information screen must have been redrawn by the
        // time the editor reports it is finishing.
        assertEquals("小刚", text(info, R.id.tv_personal_information_name));

        save(open(info, R.id.ll_personal_information_age, UpdateAgeActivity.class),
                R.id.edt_update_profile_content, "25", R.id.tv_update_profile_submit);
        assertEquals("25", text(info, R.id.tv_personal_information_age));

        save(open(info, R.id.ll_personal_information_school, UpdateSchoolActivity.class),
                R.id.edt_update_profile_content, "复旦大学", R.id.tv_update_profile_submit);
        assertEquals("复旦大学", text(info, R.id.tv_personal_information_school));

        save(open(info, R.id.ll_personal_information_slogan, UpdateSloganActivity.class),
                R.id.edt_update_profile_content, "一起喝咖啡", R.id.tv_update_profile_submit);
        assertEquals("一起喝咖啡", text(info, R.id.tv_personal_information_slogan));

        UpdateLoveActivity love = open(info, R.id.ll_personal_information_love, UpdateLoveActivity.class);
        // The love editor has no input or submit button: one tap on a choice both saves and closes
        // it, so `save()` is not used and only the finish is awaited.
        love.findViewById(R.id.tv_update_love_dating).performClick();
        waitFinished(love);
        assertEquals("恋爱中", text(info, R.id.tv_personal_information_love));
        // The next editor starts from the saved value.
        assertEquals("复旦大学", text(open(info, R.id.ll_personal_information_school, UpdateSchoolActivity.class),
                R.id.edt_update_profile_content));
    }

    /**
     * Clicks the row on the information screen, then returns the activity of the given editor type
     * that the click started.
     */
    private static <T extends Activity> T open(Activity info, int rowId, Class<T> editor) {
        info.findViewById(rowId).performClick();
        return next(info, editor);
    }

    /**
     * The cast to `TextView` also covers an `EditText` input. Blocking on the editor finishing
     * means the caller's next assertion sees the server's reply already applied.
     */
    private static void save(Activity editor, int inputId, String value, int submitId) {
        ((TextView) editor.findViewById(inputId)).setText(value);
        editor.findViewById(submitId).performClick();
        waitFinished(editor);
    }

    /**
     * Polls `isFinishing()`, which turns true as soon as `finish()` is called. The parameter is
     * final because the anonymous `Callable` captures it.
     */
    private static void waitFinished(final Activity editor) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }
}
