package com.oplus.ortc.engine.def;

/**
 * What the app gets from its account service to use the RTC service: the application and
 * developer ids, the token and the secret requests are signed with, and the room password's MD5.
 */
public class AuthInfo {
    private final String mApplicationId;
    private final String mDeveloperId;
    private final String mToken;
    private final String mSecret;
    private final String mRoomPasswordMd;

    public AuthInfo(String applicationId, String developerId, String token, String secret, String roomPasswordMd) {
        mApplicationId = applicationId;
        mDeveloperId = developerId;
        mToken = token;
        mSecret = secret;
        mRoomPasswordMd = roomPasswordMd;
    }

    public String getApplicationId() { return mApplicationId; }
    public String getDeveloperId() { return mDeveloperId; }
    public String getToken() { return mToken; }
    public String getSecret() { return mSecret; }
    public String getRoomPasswordMd() { return mRoomPasswordMd; }
}
