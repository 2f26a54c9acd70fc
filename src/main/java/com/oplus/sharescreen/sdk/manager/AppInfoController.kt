/*
 * Implements InfoController against the fixed package com.coloros.sharescreen rather than the
 * caller's own package. Each availability check asks PackageUtils.isActivityActionExported about
 * one action in that package. openRouter and startPrivacyPage build their intents through
 * Defaults.makeIntentInfo before starting them.
 */
package com.oplus.sharescreen.sdk.manager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.shareutil.PackageUtils
import com.oplus.sharescreen.sdk.ShareScreenAgent
import com.oplus.sharescreen.sdk.manager.InfoController.Defaults

class AppInfoController : InfoController {
    @JvmField
    val controllerName: String = "AppInfoController"

    /**
     * 打开
     */
    override fun openRouter(context: Context) {
        // Sends an empty Bundle, so the router gets no extras. startActivity throws
        // ActivityNotFoundException if no activity in that package handles the action.
        context.startActivity(
            makeIntentInfo(
                context,
                Bundle(),
                Intent("sharescreen.intent.action.ROUTER_IMMERSIVE_SHARE"),
                "com.coloros.sharescreen"
            )
        )
    }

    /**
     * 是否有发起，看看对方有没有来请求你，这样可以不经过烦琐的协议过程直接进入建立链接的环节
     */
    override fun isWaiting(): Boolean =
        PackageUtils.isActivityActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.initiator.WAITING",
            "com.coloros.sharescreen"
        )

    /**
     * Same check as isWaiting but for the in-calling action. Unlike AarInfoController, no fourth
     * argument is passed, so PackageUtils' own default applies.
     */
    override fun isInCalling(): Boolean =
        PackageUtils.isActivityActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.IN_CALLING",
            "com.coloros.sharescreen",
        )

    override fun isRouterImmersive(): Boolean =
        PackageUtils.isActivityActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.ROUTER_IMMERSIVE_SHARE",
            "com.coloros.sharescreen"
        )

    override fun startPrivacyPage(
        context: Context,
        bundle: Bundle
    ) {
        context.startActivity(
            makeIntentInfo(
                context,
                bundle,
                Intent("sharescreen.intent.action.PRIVACY_PAGE"),
                "com.coloros.sharescreen"
            )
        )
    }

    override fun makeIntentInfo(
        context: Context,
        bundle: Bundle,
        intent: Intent,
        pkgName: String,
        isNewTaskForce: Boolean
    ): Intent = Defaults.makeIntentInfo(this, context, bundle, intent, pkgName, isNewTaskForce)

    /**
     * Defaults.stop is a no-op, so nothing is stopped for this controller.
     */
    override fun stop() {
        Defaults.stop(this)
    }
}
