package com.oplus.ortc.engine.report.data;

import com.oplus.ortc.engine.def.UserInfo;

/**
 * What every report sent to the RTC service starts with: its type, the room, the reporting peer
 * and when it was made.
 */
public class BaseReport {
    public String type;
    public String roomId;
    public String peerId;
    public long timestamp = System.currentTimeMillis();

    public BaseReport() {
    }

    public BaseReport(String type, UserInfo userInfo) {
        this.type = type;
        this.peerId = userInfo == null ? null : userInfo.mUserId;
    }
}
