/*
 * On the UI thread, turns each non-empty string entry of a JSON object into RequestData and hands
 * the list to onRequestMade in one call. When feedbacka.f is null, nothing is built or reported.
 */
package feedback

import android.text.TextUtils
import com.customer.feedback.sdk.feedbacka
import com.customer.feedback.sdk.model.RequestData
import org.json.JSONObject
import ui.ktxRunOnUi

/**
 * 在主线程把 JSON 中的请求数据回调给 RequestMadeCallback
 */
object FeedbackRequestNotifier {
    @JvmStatic
    fun dispatchRequests(jsonObject: JSONObject) {
        ktxRunOnUi {
            feedbacka.f?.let { nonNullCallback ->
                val requestData = ArrayList<RequestData>()
                for (key in jsonObject.keys()) {
                    val value = jsonObject.optString(key)
                    if (!TextUtils.isEmpty(value)) {
                        RequestData.fromString(key, value).let {
                            // A null from fromString only skips the add for this key, so the loop
                            // goes on and such entries are dropped.
                            requestData.add(it ?: return@let)
                        }
                    }
                }
                nonNullCallback.onRequestMade(requestData)
            }
        }
    }
}
