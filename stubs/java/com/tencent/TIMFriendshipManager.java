// Stand-in for the Tencent IM SDK TIMFriendshipManager: own profile, known profiles and friend requests, in memory;
// peers' profiles come from the IM service's account store (see accounts).
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final List<TIMAddFriendRequest> requests = new ArrayList<>();

    /**
     * The IM service's account store: for an identifier, that member's "nick", "faceUrl", "gender"
     * (TIMFriendGenderType) and "birthday" (long), or null when it holds no such member. The backend
     * stand-in (stubs/server) sets it when it starts, as the service's profiles mirror the backend's members.
     */
    public static Function<String, Map<String, Object>> accounts = id -> null;

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    void clear() {
        profiles.clear();
        requests.clear();
    }

    /** The profile known for id, created with the identifier alone when first seen. */
    TIMUserProfile profile(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }

    /** The logged-in user's profile, or null after reporting the error to the callback. */
    private TIMUserProfile self(final TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.getInstance().post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return null;
        }
        return profile(user);
    }

    private void done(TIMCallBack cb) {
        TIMManager.getInstance().post(cb::onSuccess);
    }

    public void setGender(TIMFriendGenderType gender, TIMCallBack cb) {
        TIMUserProfile p = self(cb);
        if (p != null) { p.gender = gender; done(cb); }
    }

    public void setBirthday(long birthday, TIMCallBack cb) {
        TIMUserProfile p = self(cb);
        if (p != null) { p.birthday = birthday; done(cb); }
    }

    public void setAllowType(TIMFriendAllowType allowType, TIMCallBack cb) {
        TIMUserProfile p = self(cb);
        if (p != null) { p.allowType = allowType; done(cb); }
    }

    /** Records each request and answers it with a success result; the peer becomes a known profile. */
    public void addFriend(List<TIMAddFriendRequest> reqs, final TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            TIMManager.getInstance().post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        final List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest r : reqs) {
            requests.add(r);
            profile(r.identifier);
            results.add(new TIMFriendResult(r.identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        }
        TIMManager.getInstance().post(() -> cb.onSuccess(results));
    }

    public void getUsersProfile(List<String> ids, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<TIMUserProfile> result = new ArrayList<>();
        for (String id : ids) {
            TIMUserProfile p = profile(id);
            Map<String, Object> account = accounts.apply(id);
            if (account != null) {
                p.nickName = (String) account.get("nick");
                p.faceUrl = (String) account.get("faceUrl");
                p.gender = (TIMFriendGenderType) account.get("gender");
                p.birthday = (Long) account.get("birthday");
            }
            result.add(p);
        }
        TIMManager.getInstance().post(() -> cb.onSuccess(result));
    }
}
