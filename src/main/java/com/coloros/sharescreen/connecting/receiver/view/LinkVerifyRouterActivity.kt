package com.coloros.sharescreen.connecting.receiver.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Target of an invitation link: takes the link id (the link's `id` parameter, else its last path
 * segment, else an `id` extra) and hands it to the main screen's link-share router, which checks the
 * statement before the link is verified in InCallLinkVerifyActivity.
 */
class LinkVerifyRouterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        val id = uri?.getQueryParameter("id") ?: uri?.lastPathSegment ?: IntentUtils.getStringExtraSafe(intent, "id")
        LogUtil.debug(TAG, "onCreate() ${intent?.action}, linkId=$id")
        val routerIntent = Intent(ACTION_LINK_SHARE_ROUTER).apply {
            setPackage(packageName)
            putExtra("id", id)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(routerIntent)
        finish()
    }

    companion object {
        private const val TAG = "LinkVerifyRouterActivity"
        private const val ACTION_LINK_SHARE_ROUTER = "sharescreen.intent.action.LINK_SHARE_ROUTER"
    }
}
