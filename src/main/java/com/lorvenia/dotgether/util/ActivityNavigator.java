/*
 * Builds explicit Intents for the app's screens and starts each one from the given activity. Most
 * methods put one or two extras; the keys ("type", "content", "bean", "id", "list",
 * "conversationId", "partyId") must match what the target reads, or the target simply gets no
 * value. Object arguments compile only because they fit a Serializable or Parcelable putExtra
 * overload, and the target receives a deserialized copy, so its changes do not reach the caller's
 * object. Two methods clear the task, and openAgreement hands a url to whichever app handles
 * ACTION_VIEW.
 */
package com.lorvenia.dotgether.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorvenia.dotgether.business.account.ChooseCityActivity;
import com.lorvenia.dotgether.business.account.ChooseJob2Activity;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.game.GameDetailActivity;
import com.lorvenia.dotgether.business.main.home.NearbyDetailActivity;
import com.lorvenia.dotgether.business.main.im.InviteActivity;
import com.lorvenia.dotgether.business.main.im.KickActivity;
import com.lorvenia.dotgether.business.main.mine.friends.FriendsListActivity;
import com.lorvenia.dotgether.business.main.mine.moments.CommentActivity;
import com.lorvenia.dotgether.business.main.mine.moments.MomentsAlbumDetailActivity;
import com.lorvenia.dotgether.business.main.mine.moments.MomentsDetailActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalInformationActivity;
import com.lorvenia.dotgether.business.main.mine.personal.UpdateLoveActivity;
import com.lorvenia.dotgether.business.main.mine.personal.UpdateNameActivity;
import com.lorvenia.dotgether.business.main.party.ImageChooseActivity;
import com.lorvenia.dotgether.business.main.party.PartyDetailActivity;
import com.lorvenia.dotgether.business.main.party.add.AddPartyActivity;
import com.lorvenia.dotgether.business.main.party.add.AddPartyIntroductionActivity;
import com.lorvenia.dotgether.support.bean.AddressBean;
import com.lorvenia.dotgether.support.bean.JobBean;
import com.lorvenia.dotgether.support.bean.MomentsAlbumListBean;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.bean.RockBean;

import java.util.ArrayList;

/**
 * Opens the app's screens. Each open* method puts the extras under the keys its target reads in
 * handleIntent.
 */
public class ActivityNavigator {

    /**
     * Pushes cls onto the current task with no extras, so back returns to the caller.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Opens cls as the only screen of a new task, so back leaves the app.
     */
    public static void startActivityClearTop(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
        // dropping either would leave earlier screens on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the main screen in place of every screen before it (splash, banner, login).
     */
    public static void startMainActivity(Activity activity) {
        startActivityClearTop(activity, MainActivity.class);
    }

    /**
     * The agreement is a web page, shown by the system browser.
     */
    public static void openAgreement(Activity activity, String url) {
        // No class is set, so the system picks the handler; with none installed startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The type string is passed through unchanged under "type"; openFriendsList uses the same key.
     */
    public static void openAddParty(Activity activity, String type) {
        Intent intent = new Intent(activity, AddPartyActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * "content" is shared with openUpdateName and openUpdateLove; each target reads only its own
     * intent.
     */
    public static void openAddPartyIntroduction(Activity activity, String content) {
        Intent intent = new Intent(activity, AddPartyIntroductionActivity.class);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    /**
     * The chosen province goes under "bean", the key also used for jobs, games, albums and
     * profiles.
     */
    public static void openChooseCity(Activity activity, AddressBean province) {
        Intent intent = new Intent(activity, ChooseCityActivity.class);
        intent.putExtra("bean", province);
        activity.startActivity(intent);
    }

    public static void openChooseJob(Activity activity, JobBean job) {
        Intent intent = new Intent(activity, ChooseJob2Activity.class);
        intent.putExtra("bean", job);
        activity.startActivity(intent);
    }

    /**
     * The moment id goes under "id", the same key openMomentsDetail uses.
     */
    public static void openComment(Activity activity, String momentId) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("id", momentId);
        activity.startActivity(intent);
    }

    public static void openFriendsList(Activity activity, String type) {
        Intent intent = new Intent(activity, FriendsListActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void openGameDetail(Activity activity, RockBean rock) {
        Intent intent = new Intent(activity, GameDetailActivity.class);
        intent.putExtra("bean", rock);
        activity.startActivity(intent);
    }

    /**
     * An ArrayList goes through the Serializable overload, so every ImageDetail in it must be
     * serializable at runtime.
     */
    public static void openImageChoose(Activity activity, ArrayList<PartyDetailBean.ImageDetail> images) {
        Intent intent = new Intent(activity, ImageChooseActivity.class);
        intent.putExtra("list", images);
        activity.startActivity(intent);
    }

    /**
     * The party id travels under "id", like openPartyDetail.
     */
    public static void openInvite(Activity activity, String partyId) {
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra("id", partyId);
        activity.startActivity(intent);
    }

    /**
     * The only method with two extras; both ids are strings under separate keys.
     */
    public static void openKick(Activity activity, String conversationId, String partyId) {
        Intent intent = new Intent(activity, KickActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("partyId", partyId);
        activity.startActivity(intent);
    }

    public static void openMomentsAlbum(Activity activity, MomentsAlbumListBean.Results album) {
        Intent intent = new Intent(activity, MomentsAlbumDetailActivity.class);
        intent.putExtra("bean", album);
        activity.startActivity(intent);
    }

    public static void openMomentsDetail(Activity activity, String momentId) {
        Intent intent = new Intent(activity, MomentsDetailActivity.class);
        intent.putExtra("id", momentId);
        activity.startActivity(intent);
    }

    /**
     * The "id" extra here holds an invite code, not a numeric id; openPersonalHomepage does the
     * same.
     */
    public static void openNearbyDetail(Activity activity, String inviteCode) {
        Intent intent = new Intent(activity, NearbyDetailActivity.class);
        intent.putExtra("id", inviteCode);
        activity.startActivity(intent);
    }

    public static void openPartyDetail(Activity activity, String partyId) {
        Intent intent = new Intent(activity, PartyDetailActivity.class);
        intent.putExtra("id", partyId);
        activity.startActivity(intent);
    }

    public static void openPersonalHomepage(Activity activity, String inviteCode) {
        Intent intent = new Intent(activity, PersonalHomepageActivity.class);
        intent.putExtra("id", inviteCode);
        activity.startActivity(intent);
    }

    /**
     * The whole profile is passed, so the target needs no fetch to show it.
     */
    public static void openPersonalInformation(Activity activity, ProfileBean profile) {
        Intent intent = new Intent(activity, PersonalInformationActivity.class);
        intent.putExtra("bean", profile);
        activity.startActivity(intent);
    }

    /**
     * The current nickname goes under "content", presumably to prefill the edit field.
     */
    public static void openUpdateName(Activity activity, String nickname) {
        Intent intent = new Intent(activity, UpdateNameActivity.class);
        intent.putExtra("content", nickname);
        activity.startActivity(intent);
    }

    /**
     * The current love state goes under "content", like the nickname in openUpdateName.
     */
    public static void openUpdateLove(Activity activity, String loveState) {
        Intent intent = new Intent(activity, UpdateLoveActivity.class);
        intent.putExtra("content", loveState);
        activity.startActivity(intent);
    }
}
