/*
 * Implements InfoController against the host app's own package. The waiting and in-calling checks
 * use ShareScreenAgent.context's package, and the privacy page uses the given context's package.
 * Stopping goes through AarBridge, while opening the router and the immersive check fall back to
 * the no-op and false results in InfoController.Defaults.
 */
package com.oplus.sharescreen.sdk.manager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.shareutil.PackageUtils
import com.oplus.sharescreen.sdk.ShareScreenAgent
import com.oplus.sharescreen.sdk.manager.InfoController.Defaults
import com.oplus.sharescreen.sdk.service.AarBridge

class AarInfoController : InfoController {
    @JvmField
    val controllerName: String = "AarInfoController"
    /**
     * 是否等待对方回复
     */
    override fun isWaiting(): Boolean =
        PackageUtils.isActivityActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.initiator.WAITING",
            ShareScreenAgent.context.packageName,
            false
        )

    /**
     * 是否正在通话中
     */
    override fun isInCalling(): Boolean =
        PackageUtils.isActivityActionExported(
            ShareScreenAgent.context,
            "sharescreen.intent.action.IN_CALLING",
            ShareScreenAgent.context.packageName,
            false,
        )

    /**
     * Defaults.prepare does nothing, so no router page is started here.
     */
    override fun openRouter(context: Context) {
        Defaults.prepare(this@AarInfoController, context)
    }

    override fun isRouterImmersive(): Boolean =
        Defaults.isRouterImmersive(this@AarInfoController)

    /**
     * 停止
     */
    override fun stop() {
        // Delegates to the AarBridge singleton rather than the no-op Defaults.stop.
        AarBridge.getInstance().stopShare()
    }

    /**
     * 打开隐私策略组件
     */
    override fun startPrivacyPage(
        context: Context,
        bundle: Bundle
    ) {
        context.startActivity(
            makeIntentInfo(
                context,
                bundle,
                Intent("sharescreen.intent.action.PRIVACY_PAGE"),
                context.packageName
            )
        )
    }

    /**
     * When called without isNewTaskForce, as in startPrivacyPage, the interface default of false
     * applies.
     */
    override fun makeIntentInfo(
        context: Context,
        bundle: Bundle,
        intent: Intent,
        pkgName: String,
        isNewTaskForce: Boolean
    ): Intent = Defaults.makeIntentInfo(this, context, bundle, intent, pkgName, isNewTaskForce)
}
