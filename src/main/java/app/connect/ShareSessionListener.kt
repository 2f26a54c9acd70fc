package app.connect

import android.view.MotionEvent

/**
 * Callbacks of an assistance engine: media and signalling connection changes, the peer, its role
 * requests and its data. onRemoteData and onSignatureError accept null, so implementations must
 * handle a missing message or reason.
 */
interface ShareSessionListener {

    /**
     * 媒体连接断开回调。
     */
    fun onMediaDisconnected()

    /**
     * 屏幕采集停止回调。
     */
    fun onCapturerStoped()

    /**
     * 重连成功回调。
     *
     */
    fun onReconnectSuccessSync()

    /**
     * 媒体连接成功回调。
     *
     * @param version 媒体版本。
     */
    fun onMediaConnected(version: Int)

    /**
     * 信令连接中对端丢失回调。
     */
    fun onWSRemoteLost()

    /**
     * 对端断开回调。
     */
    fun onRemoteDisconnected()

    /**
     * 媒体连接失败回调。
     */
    fun onMediaFailed()

    /**
     * 网络较差回调。
     */
    fun onPoorNetwork()

    /**
     * 信令连接失败回调。
     */
    fun onWSFailed()

    /**
     * 引擎销毁回调。
     */
    fun onAssistanceDestroyed()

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
