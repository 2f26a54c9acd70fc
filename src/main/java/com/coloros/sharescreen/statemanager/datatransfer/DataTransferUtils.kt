/*
 * Offers one send call per kind of share-screen message. Each call wraps its arguments in the
 * matching TransferData subclass and passes it to a single SendDataImpl, which formats and sends
 * it, and resends messages that need a reply. The ShareController used as transport comes from
 * Koin and is resolved when this object is first initialized, so it must be registered by then. A
 * few calls add steps, such as sending density before resolution or updating StateManager after an
 * allow-control message.
 */
package com.coloros.sharescreen.statemanager.datatransfer

import app.connect.ShareController
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.AllowControlData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.DensityData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.KeyClickData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.OperateTraceData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.RequestControlData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.ResolutionData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.RetryFunctionData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.ScreenLockData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.SecurityPageData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.ShareInAppData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.SupportFunctionData
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData.SwitchRoleData
import kotlin.jvm.JvmStatic
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DataTransferUtils : KoinComponent{

    /**
     * Declared before sendData, because sendData's initializer calls getOrtcInterface and reads
     * this lazy value.
     */
    private val koinLazy = inject<ShareController>()

    /**
     * Every send here goes through this one instance, while its pending resend jobs live in
     * SendDataImpl's shared companion map.
     */
    private var sendData: SendDataImpl = SendDataImpl(getOrtcInterface())

    fun getOrtcInterface(): ShareController {
        return koinLazy.value
    }

    /**
     * JvmStatic lets Java callers invoke these as static methods without going through INSTANCE.
     */
    @JvmStatic
    fun sendDensityData(density: Float) {
        sendData.sendData(DensityData(density))
    }

    @JvmStatic
    fun sendShareInAppDataDisplayToast() {
        LogUtil.debug("DataTransferUtils" ,"sendShareInAppDataDisplayToastEvent()")
        sendData.sendData(ShareInAppData(1))
    }

    @JvmStatic
    fun sendSecurityPageData(isSecurity: Boolean) {
        LogUtil.debug("DataTransferUtils", "sendSecurityScreenData: $isSecurity")
        sendData.sendData(SecurityPageData(isSecurity))
    }

    @JvmStatic
    fun sendRetryFunctionData(){
        // This call and sendSupportFunctionData both send VersionSupporter's local
        // supported-function set, each in a different message class.
        sendData.sendData(RetryFunctionData(VersionSupporter.thisSideSupportFunctions))
    }

    fun sendScreenLockedData(isScreenLocked: Boolean) {
        LogUtil.debug("DataTransferUtils", "sendScreenLockedData: $isScreenLocked")
        sendData.sendData(ScreenLockData(isScreenLocked))
    }

    fun sendScreenSizeResolution(resolution: String) {
        LogUtil.debug("DataTransferUtils" , "sendScreenSizeResolution resolution$resolution")
        sendDensityData(ScreenSizeUtils.getDensity()) // 先发送屏幕密度
        sendData.sendData(ResolutionData(resolution))
    }

    fun sendSupportFunctionData() {
        sendData.sendData(SupportFunctionData(VersionSupporter.thisSideSupportFunctions))
    }

    fun sendAllowControlData(allow: Boolean) {
        sendData.sendData(AllowControlData(allow))
        // Sets the local running state to the same allow value after handing the message to
        // sendData.
        StateManager.getInstance().setOrtcRunning(allow)
    }

    fun sendRequestControlData(requestType: Int) {
        LogUtil.debug("DataTransferUtils" ,"setRequestData $requestType")
        sendData.sendData(RequestControlData(requestType))
    }

    fun sendSwitchToRoleTwo() {
        sendData.sendData(SwitchRoleData(2))
    }

    fun sendSwitchToRoleOne() {
        sendData.sendData(SwitchRoleData(1))
    }

    fun sendOperateTraceData(showTrace: Boolean) {
        sendData.sendData(OperateTraceData(showTrace))
    }

    fun sendKeyClickData(keyCode: Int) {
        sendData.sendData(KeyClickData(keyCode))
    }
}
