package app.connect

import android.view.MotionEvent

import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered

/**
 * 连接状态回调接口。
 * 用于接收连接状态变化和远端交互事件的通知。
 * 所有回调均有空的默认实现。
 */
interface ConnectCallback {
    
    /**
     * 等待状态回调。
     * 当连接进入等待状态时调用。
     */
    fun onWaiting() {}
    
    /**
     * 接听回调。
     *
     * @param who 接听方类型。
     */
    fun onAnswered(who: WhoAnswered) {}
    
    /**
     * 挂断回调。
     * 当通话被挂断时调用。
     *
     * @param reason 挂断原因。
     */
    fun onHangUp(reason: HangupReason) {}
    
    /**
     * 通知回调。
     *
     * @param noticeReason 通知原因。
     */
    fun onNotice(noticeReason: NoticeReason) {}

    /**
     * 等待超时回调。
     *
     * @param reason 超时原因。
     */
    fun waitingTimeOut(reason: TimeOutReason) {}
    
    /**
     * 发生错误回调。
     * 当连接过程中发生错误时调用。
     */
    fun onError() {}
    
    /**
     * 数据频道建立成功回调。
     * 当数据频道建立成功，可以进行数据通信。
     */
    fun onDataChannelFounded() {}
    
    /**
     * 远端丢失回调。
     * 当远端连接丢失时调用。
     */
    fun onRemoteLost() {}
    
    /**
     * 连接断开回调。
     * 当连接完全断开时调用。
     */
    fun onDisconnected() {}
    
    /**
     * 支持功能变化回调。
     * 当远端设备支持的功能发生变化时调用。
     */
    fun onSupportFunctionChange() {}
    
    /**
     * 设置渲染回调。
     *
     * @param showRender 是否显示渲染。
     */
    fun switchRender(showRender: Boolean) {}
    
    /**
     * 接收远端字符串数据回调。
     *
     * @param dataString 接收的字符串数据。
     */
    fun onReceiveString(dataString: String) {}
    
    /**
     * 接收远端数据回调。
     *
     * @param transferData 接收的数据对象。
     */
    fun onReceiveData(transferData: TransferData) {}
    
    /**
     * 第一帧渲染完成回调。
     */
    fun onFirstFrameRendered() {}
    
    /**
     * 连接成功同步状态回调。
     */
    fun onConnectSuccessSync() {}
    
    /**
     * 重新连接成功同步状态回调。
     */
    fun onReconnectSuccessSync() {}
    
    /**
     * 重连中回调。
     */
    fun onReconnecting() {}
    
    /**
     * 重新进入房间回调。
     */
    fun onReEnteringRoom() {}
    
    /**
     * 连接中断回调。
     */
    fun onConnectInterrupt() {}
    
    /**
     * 接收者执行失败回调。
     */
    fun onReceiverExecuteFail() {}
    
    /**
     * 网络状态差回调。
     */
    fun onPoorNetwork() {}
    
    /**
     * 远端运动事件回调。
     *
     * @param motionEvent 运动事件对象。
     */
    fun onRemoteMotionEvent(motionEvent: MotionEvent) {}
    
    /**
     * 远端屏幕锁定状态变化回调。
     *
     * @param lockedStatus 锁定状态。
     */
    fun onRemoteScreenLocked(lockedStatus: Int) {}
    
    /**
     * 其他端忙碌回调。
     */
    fun onOtherSideBusying() {}
    
    /**
     * 画面分辨率变化回调。
     *
     * @param width 画面宽度。
     * @param height 画面高度。
     * @param rotationDwords 旋转度数。
     */
    fun onFrameResolutionChanged(width: Int, height: Int, rotationDwords: Int) {}
    
    /**
     * 操作踪迹开关变化回调。
     *
     * @param status 开关状态。
     */
    fun onOperateTraceChange(status: Boolean) {}
    
    /**
     * 远端控制权限变化回调。
     *
     * @param allow 是否允许控制。
     */
    fun onControlPermissionChange(allow: Boolean) {}
    
    /**
     * 请求切换角色回调。
     *
     * @param isAllowed 是否允许切换。
     */
    fun onRequestSwitchRole(isAllowed: Boolean) {}
    
    /**
     * 切换角色状态回调。
     *
     * @param state 切换角色状态。
     */
    fun onSwitchRoleDataChange(state: Int) {}
    
    /**
     * 响应切换角色请求回调。
     *
     * @param isAgreee 是否同意切换。
     */
    fun onResponseSwitchRole(isAgreee: Boolean) {}
    
    /**
     * 切换角色确认回调。
     */
    fun onSwitchConfirmed() {}
    
    /**
     * 分享中切换角色回调。
     */
    fun onSwitchRoleWhenShareInApp() {}
    
    /**
     * 切换角色成功回调。
     */
    fun onSwitchRoleSuccess() {}
}
