// Stand-in for the device vendor's feedback SDK model com.customer.feedback.sdk.model.RequestData: one
// named request value of a feedback page.
package com.customer.feedback.sdk.model;

import android.text.TextUtils;

public class RequestData {

    public final String key;
    public final String value;

    private RequestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Null when the key or value is empty. */
    public static RequestData fromString(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        return new RequestData(key, value);
    }
}
