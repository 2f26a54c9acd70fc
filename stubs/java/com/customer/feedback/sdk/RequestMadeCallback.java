// Stand-in for the device vendor's feedback SDK callback that receives the requests a feedback page
// makes.
package com.customer.feedback.sdk;

import com.customer.feedback.sdk.model.RequestData;

import java.util.List;

public interface RequestMadeCallback {

    void onRequestMade(List<RequestData> requests);
}
