package com.lorvenia.dotgether.business.main.im.chatkit.suport;

import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.support.bean.MemberBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The members the chat screens know by name and avatar, filled from member/members/bulk-profiles.
 */
public class CustomUserProvider {

    private static CustomUserProvider instance;

    /**
     * Holds at most one user per id, because setPartUser replaces by id.
     */
    private final List<LCChatKitUser> partUsers = new ArrayList<>();

    public static synchronized CustomUserProvider getInstance() {
        if (instance == null) {
            instance = new CustomUserProvider();
        }
        return instance;
    }

    /** Adds the user, or replaces the one with the same id. */
    public void setPartUser(LCChatKitUser user) {
        // For a new id, getUser returns null and remove(null) changes nothing, so this call both
        // adds and replaces.
        partUsers.remove(getUser(user.getUserId()));
        partUsers.add(user);
    }

    public List<LCChatKitUser> getAllUsers() {
        // The live list, not a copy.
        return partUsers;
    }

    /** Null while the member's profile has not been fetched. */
    public LCChatKitUser getUser(String userId) {
        for (LCChatKitUser user : partUsers) {
            if (user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** Fetches the profiles of the given members, stores them and then runs onFetched (on the main thread). */
    public void fetchUsers(Collection<String> userIds, final Runnable onFetched) {
        JSONObject obj = new JSONObject();
        try {
            // The body is {"members": [id, ...]}, one entry per given id.
            obj.put("members", new JSONArray(userIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On error nothing is stored and onFetched never runs.
        HttpRequest.postJson("https://staging.server.example/api/v1/member/members/bulk-profiles", obj.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, String data) {
                LogUtil.debug(data);
                for (MemberBean member : MemberBean.getBeans(data)) {
                    // The member's invite_code is the chat user id, the same value used as
                    // PEER_ID.
                    setPartUser(new LCChatKitUser(member.invite_code, member.profile.nickname, member.profile.avatar));
                }
                // Runs even when the reply held no members.
                onFetched.run();
            }
        });
    }
}
