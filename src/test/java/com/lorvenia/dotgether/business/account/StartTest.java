/*
 * Checks where the launcher leads in each case: with no token, with a token the server accepts,
 * and with one it refuses. The welcome screen is rendered with native graphics so the real pixels
 * can be drawn into a bitmap. Its visible texts are printed, found by walking the view tree with
 * collectTexts.
 */
package com.lorvenia.dotgether.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Members;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher with no saved token shows the welcome screen (the README's start
 * command runs this test; it prints the screen and writes target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void launcherWithoutTokenShowsWelcome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BannerActivity banner = next(splash, BannerActivity.class);
        // The splash finishes once it has handed over, so pressing back does not return to it.
        assertTrue(splash.isFinishing());

        View root = banner.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("First screen: " + banner.getClass().getSimpleName() + shown);
        // The decor view has been laid out by setup, so its width and height are the screen size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Makes the target directory if it is missing, so opening the output stream does not fail.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());

        banner.findViewById(R.id.tv_banner_login).performClick();
        next(banner, LoginActivity.class);
        // Both buttons are on the same welcome screen; each next call takes the intent that the
        // click just before it started.
        banner.findViewById(R.id.tv_banner_register).performClick();
        next(banner, RegisterActivity.class);
    }

    @Test
    public void launcherWithSavedTokenOpensMainScreen() {
        String token = Members.create("13800000001", "小明", "1");
        MainActivity main = launchAs(token);
        assertEquals("小明", BaseApplication.getInstance().getProfile().profile.nickname);
        assertTrue(main.findViewById(R.id.container) != null);
    }

    @Test
    public void refusedTokenIsDroppedAndWelcomeOpens() {
        // "stale" is not a token in the store, so the server refuses it.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), PrefsHelper.tokenCacheKey, "stale");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, BannerActivity.class);
        // The refused token is cleared to an empty string, so the next launch goes straight to the
        // welcome screen.
        assertEquals("", PrefsHelper.getString(splash, PrefsHelper.tokenCacheKey));
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped along with its whole subtree, and empty texts are
        // skipped too. Texts are collected depth first, in the order of the children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
