/*
 * Defines the operations share-screen callers use to probe state and open pages, with
 * AarInfoController and AppInfoController as implementations. The nested Defaults object holds
 * shared behaviour that implementations call explicitly: intent building, plus no-op prepare and
 * stop and a false immersive check.
 */
package com.oplus.sharescreen.sdk.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

interface InfoController {
    /**
     * 打开路由页
     */
    fun openRouter(context: Context)

    /**
     * 尝试停止共享
     */
    fun stop()

    /**
     * 是否有另一侧的请求，应用本侧可以直接进入共享
     */
    fun isWaiting(): Boolean

    /**
     * 是否已经在共享中
     */
    fun isInCalling(): Boolean

    /**
     * 是否有router页面
     */
    fun isRouterImmersive(): Boolean

    /**
     * 打开应用隐私页
     * @param context 接收者上下文
     * @param bundle 额外的bundle内容
     */
    fun startPrivacyPage(
        context: Context,
        bundle: Bundle
    )

    /**
     * 制作Intent
     * @param context 接收者上下文
     * @param bundle 额外的bundle内容
     * @param intent 要构造的intent内容，具体见实现类
     * @param pkgName 指定包名称
     * @param isNewTaskForce 是否强制独立新任务栈，默认false，若为false则按照业务选择是否新建任务栈
     */
    fun makeIntentInfo(
        context: Context,
        bundle: Bundle,
        intent: Intent,
        pkgName: String,
        isNewTaskForce: Boolean = false
    ): Intent

    /**
     * 接口方法的默认实现
     */
    object Defaults {
        /**
         * 默认不执行任何操作
         */
        fun prepare(
            controller: InfoController,
            context: Context
        ) {
        }

        /**
         * 设置包名、附加内容和启动标志
         */
        fun makeIntentInfo(
            controller: InfoController,
            context: Context,
            bundle: Bundle,
            intent: Intent,
            pkgName: String,
            isNewTaskForce: Boolean = false
        ): Intent =
            intent.apply {
                // Limits resolution to pkgName, and putExtras merges the bundle into any extras
                // the intent already has. The caller's Intent itself is modified and returned.
                setPackage(pkgName)
                putExtras(bundle)
                val isActivityContext = context is Activity
                // Example: an Activity context with isNewTaskForce false gives
                // CLEAR_TOP|SINGLE_TOP. An Application or Service context gives those plus
                // NEW_TASK, which Android requires when starting an activity from outside an
                // Activity.
                val isNewTaskIntent = isNewTaskForce || !isActivityContext
                // addFlags ORs into flags already set on the intent, so none are cleared.
                addFlags(
                    if (!isNewTaskIntent) {
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    } else {
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    },
                )
            }

        /**
         * 默认不执行任何操作
         */
        fun stop(
            controller: InfoController,
        ) {
        }

        /**
         * 默认认为没有
         */
        fun isRouterImmersive(controller: InfoController): Boolean = false
    }
}
