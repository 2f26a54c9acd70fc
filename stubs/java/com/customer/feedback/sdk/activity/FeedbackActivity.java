// Stand-in for the device vendor's feedback SDK screen com.customer.feedback.sdk.activity.FeedbackActivity:
// a plain Activity in the orientation set through FeedbackHelper. This device has no feedback
// service, so the screen offers no form.
package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.customer.feedback.sdk.FeedbackHelper;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(FeedbackHelper.getInstance(this).getCommonOrientationType());
    }
}
