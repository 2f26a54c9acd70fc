package com.oplus.ortc.engine.report.data;

import com.oplus.ortc.engine.def.UserInfo;

/**
 * One user operation (its type code) and whether it succeeded.
 */
public class UserOperationReport extends BaseReport {
    public int operationType;
    public boolean status;

    public UserOperationReport(String roomId, UserInfo userInfo, int operationType, boolean status) {
        super("userOperation", userInfo);
        this.roomId = roomId;
        this.operationType = operationType;
        this.status = status;
    }
}
