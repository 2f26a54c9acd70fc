/*
 * Implements the retry policy with a fixed retry time of 30 * 1000, keeping the controller passed
 * to init for use when a check fails.
 */
package app.retry

import android.content.Context

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * 请求失败后，重新请求的实现。
 */
class DefaultRetryPolicy : RetryPolicy {

    companion object {
        private const val DEFAULT_RETRY_TIME: Long = 30 * 1000
    }

    @JvmField
    var cloudConfigCtrl: CloudConfigCtrl? = null

    override fun init(
        cloudConfigCtrl: CloudConfigCtrl,
        context: Context,
        map: Map<String, String>
    ) {
        this.cloudConfigCtrl = cloudConfigCtrl
    }

    override fun getRetryTime(): Long {
        return DEFAULT_RETRY_TIME
    }

    override fun onCheckUpdateFailed(tag: String) {
        // Skipped through ?. if init has not yet stored a controller or B() returns null.
        cloudConfigCtrl?.B()?.b("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }

    override fun onRetrySuccess() {
    }
}
