package app.connect

import android.view.MotionEvent

/**
 * Combines commands sent to the session (start, pause, resume, stop, reconnect, hang up, role and
 * control changes) with callbacks named on*. onRemoteData and onSignatureError accept null, so
 * implementations must handle a missing message or reason.
 */
interface ShareSessionListener {

    /**
     * 开始共享。
     */
    fun startSharing()

    /**
     * 停止共享。
     */
    fun stopSharing()

    /**
     * 暂停共享。
     *
     */
    fun pauseSharing()

    /**
     * 设置共享旋转状态。
     *
     * @param rotation 旋转状态。
     */
    fun setRotation(rotation: Int)

    /**
     * 恢复共享。
     */
    fun resumeSharing()

    /**
     * 重新连接。
     */
    fun reconnect()

    /**
     * 挂断连接。
     */
    fun hangUp()

    /**
     * 更改角色。
     */
    fun switchRole()

    /**
     * 请求控制权限。
     */
    fun requestControl()

    /**
     * 释放控制权限。
     */
    fun releaseControl()

    /**
     * 连接成功回调。
     */
    fun onConnectSuccessSync()

    /**
     * 错误回调。
     * 当发生错误时调用。
     */
    fun onError()

    /**
     * 对端准备就绪回调。
     * 当远端设备准备就绪时调用。
     */
    fun onPeerReady()

    /**
     * 请求更换角色回调。
     *
     * @param isReceivingRole 角色参数。
     */
    fun onRequestChangeRole(isReceivingRole: Boolean)

    /**
     * 响应角色更换回调。
     *
     * @param isSenderChangeRole 发送端是否更改角色。
     */
    fun onResponseChangeRole(isSenderChangeRole: Boolean)

    /**
     * 远端运动事件回调。
     *
     * @param event 运动事件对象。
     */
    fun onRemoteMotionEvent(event: MotionEvent)

    /**
     * 远程数据回调。
     *
     * @param msg 消息内容。
     */
    fun onRemoteData(msg: String?)

    /**
     * 签名错误回调。
     *
     * @param reason 错误原因。
     */
    fun onSignatureError(reason: String?)

    /**
     * 系统关闭屏幕共享的回调。
     *
     */
    fun onSystemShareScreenStopped()
}
