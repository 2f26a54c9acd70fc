/*
 * Returns a SecurityPageControllerStub only when reflection finds the ISecurityPageController
 * class at runtime, logging either outcome; otherwise it returns null, so callers must cope with
 * it being absent.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ReflectUtils
import com.oplus.app.ISecurityPageController

/**
 * SecurityPageControllerFactory 桩控制器工厂.
 *
 */
internal object SecurityPageControllerFactory : () -> ISecurityPageController.Stub? {
    override fun invoke(): ISecurityPageController.Stub? {
        if (ReflectUtils.isClassSupported("com.oplus.app.ISecurityPageController")) {
            LogUtil.warn("FloatWindowManager", "securityPageController get one")
            return SecurityPageControllerStub()
        }
        LogUtil.warning("FloatWindowManager", "securityPageController is null")
        return null
    }
}
