// Stand-in for the device vendor's OAuth web SDK executor jsexecutor.OAuthJsExecutor: the page hands
// back the authorisation result, which goes to the ResultReceiver the fragment was given (argument
// "callback") as RESULT_OK with the code under "code", and the screen closes.
package jsexecutor;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.JavascriptInterface;

import com.platform.account.oauth.web.executor.JsExecutor;

public class OAuthJsExecutor extends JsExecutor {

    @Override
    public String getName() {
        return "OAuthJs";
    }

    @JavascriptInterface
    public void onAuthResult(String code) {
        runOnMain(() -> {
            Bundle arguments = fragment != null ? fragment.getArguments() : null;
            ResultReceiver receiver = arguments != null ? arguments.getParcelable("callback") : null;
            if (receiver == null) {
                return;
            }
            Bundle result = new Bundle();
            result.putString("code", code);
            receiver.send(Activity.RESULT_OK, result);
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
    }
}
