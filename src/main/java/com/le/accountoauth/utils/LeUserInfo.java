package com.le.accountoauth.utils;

/**
 * The signed-in user handed to the game: nickname, uid, access token and the 200*200 avatar url
 * (the only size that is read).
 */
public class LeUserInfo {

    private String userName;
    private String userId;
    private String accessToken;
    private String avatarUrl_200;

    /**
     * The 300, 70 and 50 urls are accepted but dropped. Only the 200 url is kept.
     */
    public static LeUserInfo build(String userName, String userId, String accessToken, String avatarUrl_300,
                                   String avatarUrl_200, String avatarUrl_70, String avatarUrl_50) {
        LeUserInfo info = new LeUserInfo();
        info.userName = userName;
        info.userId = userId;
        info.accessToken = accessToken;
        info.avatarUrl_200 = avatarUrl_200;
        return info;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatarUrl_200() {
        return avatarUrl_200;
    }
}
