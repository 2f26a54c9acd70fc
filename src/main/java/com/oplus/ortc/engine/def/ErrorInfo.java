package com.oplus.ortc.engine.def;

/**
 * An engine error: its code ("69xxx"/"70xxx") and a description.
 */
public class ErrorInfo {
    public final String mErrCode;
    public final String mDescription;

    public ErrorInfo(String errCode, String description) {
        mErrCode = errCode;
        mDescription = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + mErrCode + ", " + mDescription + "}";
    }
}
