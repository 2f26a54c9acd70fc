package com.oplus.ortc.engine.def;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A peer of the room as the signalling server describes it ("id", "displayName", "roler",
 * "platform", "uid", "metadata"), with what this client counts about it.
 */
public class UserInfo {
    public String mUserId;
    public String mUserName;
    public String mAppUserId;
    public int mRole;
    public String mPlatform = "android";
    public JSONObject mMetaData = new JSONObject();
    public boolean mIsMySelf;
    public boolean mIsActiveSpeaker;
    public boolean mAudioPlayMuted;
    public boolean mSipIsPause;
    public int mProducingAudioCount;
    public int mProducingVideoCount;
    public int mProducingScreenCount;
    /**
     * True for a placeholder made before the server's peer notice arrived.
     */
    public boolean isCreatedLocally;
    public String oToken;
    public int mJoinSerialNumber;

    public UserInfo() {
    }

    public UserInfo(JSONObject data, boolean isMySelf) {
        mIsMySelf = isMySelf;
        updateUserInfo(data);
    }

    /**
     * Takes the fields present in the server's peer object; absent fields keep their values.
     */
    public void updateUserInfo(JSONObject data) {
        if (data == null) {
            return;
        }
        mUserId = data.optString("id", mUserId);
        mUserName = data.optString("displayName", mUserName);
        mRole = data.optInt("roler", mRole);
        mPlatform = data.optString("platform", mPlatform);
        mAppUserId = data.optString("uid", mAppUserId);
        final JSONObject metadata = data.optJSONObject("metadata");
        if (metadata != null) {
            mMetaData = metadata;
        }
    }

    public JSONObject getMetaData() {
        return mMetaData;
    }

    public void resetProducingCount() {
        mProducingAudioCount = 0;
        mProducingVideoCount = 0;
        mProducingScreenCount = 0;
    }

    /**
     * The peer in the server's form, so two calls give equal text only for equal user data.
     */
    public String toJsonInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mUserId);
            json.put("displayName", mUserName);
            json.put("roler", mRole);
            json.put("platform", mPlatform);
            json.put("uid", mAppUserId);
            json.put("metadata", mMetaData);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonInfo();
    }
}
