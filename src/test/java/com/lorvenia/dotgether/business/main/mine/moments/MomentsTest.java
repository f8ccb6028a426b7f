/*
 * UI tests for moments run against the test server: posting with photos, paging and deleting my
 * own moments, the detail screen with its likes and comments, liking, commenting, and the photo
 * album. Members and moments are seeded with Members and MomentData, and what the server ends up
 * holding is read back through Members.call and parsed with MomentsListBean or
 * MomentsBean.getBean. Failures are produced by pointing the java.io.tmpdir or dotgether.server
 * system properties somewhere unusable for one step. Unlike MineTest.row, the local row lays the
 * RecyclerView out at 1080 by 1920 and returns the holder actually attached, so a row can only be
 * reached once it is within that laid-out area.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.AddMomentsActivity;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.mine.MineFragment;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.business.main.party.add.AddPartyImageAdapter;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.support.bean.MomentsListBean;
import com.lorvenia.dotgether.util.ActivityNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.MomentData;
import backend.Members;

/**
 * Moments: post one with photos, browse and delete mine, view one with its likes and comments,
 * like, comment, and the photo album.
 */
public class MomentsTest extends AppTestCase {

    @Test
    public void postMomentWithPhoto() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        MainActivity main = launchAs(token);
        // The bottom add button opens a popup. Its moments entry starts AddMomentsActivity.
        main.findViewById(R.id.bottom_tv_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_add_moments).performClick();
        AddMomentsActivity add = next(main, AddMomentsActivity.class);

        // Submitting with no text and no photo is refused with a toast, and the screen stays open.
        add.findViewById(R.id.tv_add_moments_submit).performClick();
        assertEquals("不能发布完全是空信息的动态", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        // A 2 by 2 PNG in a temporary file stands in for the picked photo on every pick.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        RecyclerView images = (RecyclerView) add.findViewById(R.id.rv_add_moments);
        // Position 0 is the add slot, and picked photos follow it. Each click starts an
        // ACTION_PICK for a result, and feeding back the file's URI adds one photo.
        for (int i = 0; i < 9; i++) {
            row(images, 0).findViewById(R.id.iv_item_add_party_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        // With nine photos, a tenth pick is refused. The adapter holds 10 items: the nine photos
        // plus the add slot.
        row(images, 0).findViewById(R.id.iv_item_add_party_image).performClick();
        assertEquals("最多添加9张", ShadowToast.getTextOfLatestToast());
        assertEquals(10, images.getAdapter().getItemCount());
        ((EditText) add.findViewById(R.id.edt_add_moments_content)).setText("周末爬山");
        add.findViewById(R.id.tv_add_moments_submit).performClick();
        waitFor(add::isFinishing);

        // The newest of my moments on the server carries the text and all 9 photos. Its first
        // photo URL is a file URI whose file is non-empty.
        MomentsBean posted = MomentsListBean.getBean(Members.call(token, "GET", "moment/moments/mine", null)).results.get(0);
        assertEquals("周末爬山", posted.content);
        assertEquals(9, posted.photos.size());
        assertTrue(new File(Uri.parse(posted.photos.get(0).url).getPath()).length() > 0);
    }

    @Test
    public void largePhotoIsKeptNearScreenSizeAndAFailedUploadOrPostCanBeSentAgain() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        MainActivity main = launchAs(token);
        ActivityNavigator.startActivity(main, AddMomentsActivity.class);
        AddMomentsActivity add = next(main, AddMomentsActivity.class);
        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        // Larger than the screen, so the adapter scales it. The kept width lies below 1280 and at
        // or above the display width.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "png", png);
        RecyclerView images = (RecyclerView) add.findViewById(R.id.rv_add_moments);
        row(images, 0).findViewById(R.id.iv_item_add_party_image).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // Index 1 is the picked photo, because index 0 is the add slot.
        int width = ((AddPartyImageAdapter) images.getAdapter()).images.get(1).image.getWidth();
        assertTrue(width < 1280 && width >= add.getResources().getDisplayMetrics().widthPixels);
        ((EditText) add.findViewById(R.id.edt_add_moments_content)).setText("周末爬山");

        // The photo store cannot be written: a file stands where its folder would be.
        String tmp = System.getProperty("java.io.tmpdir");
        // A temporary file is created and its path is made the temporary folder, so nothing can be
        // created beneath it. The finally block restores the old value even if the click throws.
        System.setProperty("java.io.tmpdir", File.createTempFile("blocked", "").getPath());
        try {
            add.findViewById(R.id.tv_add_moments_submit).performClick();
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        waitForToast("图片上传失败");
        // After the upload failure the progress dialog must be closed, so the user can press
        // submit again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The connection is down when the moment is posted.
        String server = System.getProperty("dotgether.server");
        // Port 1 on the local host refuses the connection, so the post fails after the photo step.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        add.findViewById(R.id.tv_add_moments_submit).performClick();
        waitForToast("发布失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing was posted, so my moment count on the server is still "0".
        assertEquals("0", MomentsListBean.getBean(Members.call(token, "GET", "moment/moments/mine", null)).count);

        System.setProperty("dotgether.server", server);
        // With the server back, the same screen submits again and succeeds with its one photo.
        add.findViewById(R.id.tv_add_moments_submit).performClick();
        waitFor(add::isFinishing);
        MomentsBean posted = MomentsListBean.getBean(Members.call(token, "GET", "moment/moments/mine", null)).results.get(0);
        assertEquals(1, posted.photos.size());
        assertTrue(new File(Uri.parse(posted.photos.get(0).url).getPath()).length() > 0);
    }

    @Test
    public void browsePagesAndDeleteMyMoment() {
        String token = Members.create("13800000001", "小明", "1");
        // Eleven moments make one more than a page of 10. The newest, "动态11", comes first.
        for (int i = 1; i <= 11; i++) {
            MomentData.post(token, "动态" + i);
        }
        MyMomentsActivity mine = openMyMoments(launchAs(token));
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.rv_my_moments);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("动态11", ((TextView) row(list, 0).findViewById(R.id.tv_item_moments_list_content)).getText().toString());
        // A 400-pixel-tall layout makes the ten rows overflow. A 100-pixel scroll therefore stops
        // mid-list and must not load the second page.
        list.layout(0, 0, 1080, 400);
        list.smoothScrollBy(0, 100);
        settle();
        // A scroll that stops mid-list loads nothing; one at the bottom loads the next page.
        assertEquals(10, list.getAdapter().getItemCount());
        bottom(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The next row calls look up position 0 among laid-out holders, so the list has to be back
        // at the top.
        list.scrollToPosition(0);

        row(list, 0).findViewById(R.id.ll_item_moments_list_container).performClick();
        String newest = next(mine, MomentsDetailActivity.class).getIntent().getStringExtra("id");

        // Deleting the newest moment from its dropdown leaves 10 on the server and in the list.
        // The new first item has a different id.
        row(list, 0).findViewById(R.id.itv_item_moments_list_dropdown).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_my_moments_filter_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 10);
        assertEquals("10", MomentsListBean.getBean(Members.call(token, "GET", "moment/moments/mine", null)).count);
        assertNotEquals(newest, ((MomentsAdapter) list.getAdapter()).items.get(0).id);
    }

    @Test
    public void detailShowsLikesAndCommentsAndOwnMomentIsNotLiked() {
        String mine = Members.create("13800000001", "小明", "1"), other = Members.create("13800000002", "小红", "0");
        // Two photo URLs make the album hold 2 items. The other member's like and comment make
        // each label read 1.
        String id = MomentData.post(mine, "今天的晚霞", "file:///tmp/a.png", "file:///tmp/b.png");
        Members.call(other, "POST", "moment/moments/" + id + "/like", "");
        Members.call(other, "POST", "moment/moments/" + id + "/comment", "{\"content\":\"真好看\"}");
        MyMomentsActivity list = openMyMoments(launchAs(mine));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_my_moments);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.ll_item_moments_list_container).performClick();
        final MomentsDetailActivity detail = next(list, MomentsDetailActivity.class);

        waitFor(() -> text(detail, R.id.tv_moments_detail_like).equals("喜欢(1)") && text(detail, R.id.tv_moments_detail_comment).equals("评论(1)"));
        assertEquals("小明", text(detail, R.id.tv_moments_detail_name));
        assertEquals("今天的晚霞", text(detail, R.id.tv_moments_detail_content));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_moments_detail_album)).getAdapter().getItemCount());
        // Clicking the comment tab makes the comment list visible, showing the one comment.
        detail.findViewById(R.id.rl_moments_detail_comment).performClick();
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_moments_detail_comment);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(1, comments.getAdapter().getItemCount());

        detail.findViewById(R.id.rl_moments_detail_like).performClick();
        // Clicking the liker's row opens their homepage, with their member code as the "id" extra.
        row((RecyclerView) detail.findViewById(R.id.rv_moments_detail_like), 0).performClick();
        Intent homepage = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(Members.code(other), homepage.getStringExtra("id"));

        // Liking my own moment changes nothing: the server keeps like_count at 1 with is_like
        // false, and the label still reads 1.
        detail.findViewById(R.id.ll_moments_detail_like).performClick();
        settle();
        MomentsBean after = MomentsBean.getBean(Members.call(mine, "GET", "moment/moments/" + id, null));
        assertEquals(1, after.like_count);
        assertFalse(after.is_like);
        assertEquals("喜欢(1)", text(detail, R.id.tv_moments_detail_like));
    }

    @Test
    public void detailPagesLikesAndCommentsAtTheBottomAndCountsThemAll() {
        String mine = Members.create("13800000001", "小明", "1");
        String id = MomentData.post(mine, "今天的晚霞");
        // Eleven members each like once and comment once. Both lists get a first page of 10, while
        // the labels show the full total of 11.
        for (int i = 0; i < 11; i++) {
            String other = Members.create("1390000000" + i, "小红" + i, "0");
            Members.call(other, "POST", "moment/moments/" + id + "/like", "");
            Members.call(other, "POST", "moment/moments/" + id + "/comment", "{\"content\":\"好看" + i + "\"}");
        }
        MainActivity main = launchAs(mine);
        ActivityNavigator.openMomentsDetail(main, id);
        final MomentsDetailActivity detail = next(main, MomentsDetailActivity.class);
        final RecyclerView likes = (RecyclerView) detail.findViewById(R.id.rv_moments_detail_like);
        final RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_moments_detail_comment);
        waitFor(() -> likes.getAdapter().getItemCount() == 10 && comments.getAdapter().getItemCount() == 10);
        assertEquals("喜欢(11)", text(detail, R.id.tv_moments_detail_like));
        assertEquals("评论(11)", text(detail, R.id.tv_moments_detail_comment));

        // Scrolling to the end of each list loads its eleventh item. The comment label stays at
        // 11, so paging does not change the total.
        bottom(likes);
        waitFor(() -> likes.getAdapter().getItemCount() == 11);
        detail.findViewById(R.id.rl_moments_detail_comment).performClick();
        bottom(comments);
        waitFor(() -> comments.getAdapter().getItemCount() == 11);
        assertEquals("评论(11)", text(detail, R.id.tv_moments_detail_comment));
    }

    @Test
    public void likeAndCommentOnAMomentThatNeverLoadedDoNotCrash() {
        String author = Members.create("13800000002", "小红", "0"), me = Members.create("13800000001", "小明", "1");
        String id = MomentData.post(author, "新买的相机");
        // The moment is deleted before the detail opens, so the screen never gets a moment to
        // show.
        Members.call(author, "POST", "moment/moments/" + id + "/delete", "");
        MainActivity main = launchAs(me);
        ActivityNavigator.openMomentsDetail(main, id);
        MomentsDetailActivity detail = next(main, MomentsDetailActivity.class);
        settle();

        // Liking a moment that never loaded must not crash. Commenting still opens CommentActivity
        // with the moment's id.
        detail.findViewById(R.id.ll_moments_detail_like).performClick();
        detail.findViewById(R.id.ll_moments_detail_comment).performClick();
        assertEquals(id, next(detail, CommentActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void likeAndUnlikeAnotherMembersMoment() {
        String author = Members.create("13800000002", "小红", "0"), me = Members.create("13800000001", "小明", "1");
        String id = MomentData.post(author, "新买的相机");
        final MomentsDetailActivity detail = openDetail(launchAs(me), id);

        // One like puts me in the likes list, sets the label to 1 and is_like on the server. The
        // author also gets a moment_like notification for this moment.
        detail.findViewById(R.id.ll_moments_detail_like).performClick();
        final RecyclerView likes = (RecyclerView) detail.findViewById(R.id.rv_moments_detail_like);
        waitFor(() -> likes.getAdapter().getItemCount() == 1 && text(detail, R.id.tv_moments_detail_like).equals("喜欢(1)"));
        assertTrue(MomentsBean.getBean(Members.call(me, "GET", "moment/moments/" + id, null)).is_like);
        assertTrue(Members.call(author, "GET", "member/notifications", null).contains("\"target_type\":\"moment_like\",\"target_id\":\"" + id + "\""));

        // A second click removes the like. The list, the label and the server count all return to
        // 0.
        detail.findViewById(R.id.ll_moments_detail_like).performClick();
        waitFor(() -> likes.getAdapter().getItemCount() == 0 && text(detail, R.id.tv_moments_detail_like).equals("喜欢(0)"));
        assertEquals(0, MomentsBean.getBean(Members.call(me, "GET", "moment/moments/" + id, null)).like_count);
    }

    @Test
    public void commentOnMomentAndEmptyCommentIsRefused() {
        String author = Members.create("13800000002", "小红", "0"), me = Members.create("13800000001", "小明", "1");
        String id = MomentData.post(author, "新买的相机");
        final MomentsDetailActivity detail = openDetail(launchAs(me), id);

        detail.findViewById(R.id.ll_moments_detail_comment).performClick();
        CommentActivity comment = next(detail, CommentActivity.class);
        // An empty comment is refused with a toast, and the comment screen stays open.
        comment.findViewById(R.id.tv_comment_submit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.edt_comment_content)).setText("拍得不错");
        comment.findViewById(R.id.tv_comment_submit).performClick();
        waitFor(comment::isFinishing);

        final RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_moments_detail_comment);
        // After a comment is posted, the detail screen behind it shows that comment, the label
        // reads 1, and the author gets a moment_comment notification.
        waitFor(() -> comments.getAdapter().getItemCount() == 1 && text(detail, R.id.tv_moments_detail_comment).equals("评论(1)"));
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertTrue(Members.call(author, "GET", "member/notifications", null).contains("\"target_type\":\"moment_comment\",\"target_id\":\"" + id + "\""));
    }

    @Test
    public void albumOpensPhotoWithItsMoment() {
        String token = Members.create("13800000001", "小明", "1");
        MomentData.post(token, "海边", "file:///tmp/sea1.png", "file:///tmp/sea2.png");
        MyMomentsActivity mine = openMyMoments(launchAs(token));
        mine.findViewById(R.id.tv_my_moments_album).performClick();
        MomentsAlbumActivity album = next(mine, MomentsAlbumActivity.class);
        final RecyclerView photos = (RecyclerView) album.findViewById(R.id.rv_moments_album);
        waitFor(() -> photos.getAdapter().getItemCount() == 2);

        // Opening the second photo shows the text of the moment it belongs to.
        row(photos, 1).performClick();
        MomentsAlbumDetailActivity photo = next(album, MomentsAlbumDetailActivity.class);
        assertEquals("file:///tmp/sea2.png", ((AlbumAdapter) photos.getAdapter()).items.get(1).url);
        assertEquals("海边", text(photo, R.id.tv_moments_album_detail_content));
    }

    /** Main screen → the Mine tab → its moments entry. */
    private static MyMomentsActivity openMyMoments(MainActivity main) {
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        mine.getView().findViewById(R.id.ll_mine_moments).performClick();
        return next(main, MyMomentsActivity.class);
    }

    /** Another member's moment, opened as their homepage or a notification opens it. */
    private static MomentsDetailActivity openDetail(MainActivity main, String id) {
        ActivityNavigator.openMomentsDetail(main, id);
        final MomentsDetailActivity detail = next(main, MomentsDetailActivity.class);
        // Waiting for "喜欢(0)" makes sure the moment has loaded before a test clicks like, so the
        // like counts start from 0. It only fits moments that have no likes yet.
        waitFor(() -> text(detail, R.id.tv_moments_detail_like).equals("喜欢(0)"));
        return detail;
    }

    /** Scrolls the list to its end, then drags it on, as a user does to see more. */
    private static void bottom(RecyclerView list) {
        // Settles first, so the page already requested is in place. Then it jumps far past the end
        // with scrollBy and adds a short smooth drag. In these tests that drag is what loads the
        // next page.
        settle();
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 100);
    }

    private static View row(RecyclerView list, int position) {
        // Exact measure and layout specs make the list create and bind holders for the rows that
        // fit. findViewHolderForAdapterPosition returns null for a row outside that area, so the
        // position must be within the first screen or scrolled into view first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
