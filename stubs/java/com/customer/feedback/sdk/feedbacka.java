// Stand-in for the device vendor's feedback SDK holder com.customer.feedback.sdk.feedbacka (under the
// short name the app uses): f is the request callback the SDK user sets, null until then.
package com.customer.feedback.sdk;

public class feedbacka {

    public static volatile RequestMadeCallback f;
}
