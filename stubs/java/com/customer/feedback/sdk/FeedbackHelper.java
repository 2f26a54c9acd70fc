// Stand-in for the device vendor's feedback SDK entry com.customer.feedback.sdk.FeedbackHelper: keeps
// the screen orientation the app asks the feedback screen to use.
package com.customer.feedback.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class FeedbackHelper {

    private static final FeedbackHelper INSTANCE = new FeedbackHelper();

    private int commonOrientationType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static FeedbackHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void setCommonOrientationType(int orientationType) {
        commonOrientationType = orientationType;
    }

    public int getCommonOrientationType() {
        return commonOrientationType;
    }
}
