package app.connect

import android.content.Intent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View

import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import connect.SwitchCallback

/**
 * 连接控制器接口。
 * 用于管理设备间的连接、音视频传输、数据交互等功能。
 */
interface ShareController {
    
    /**
     * 处理Intent。
     *
     * @param intent 要处理的Intent。
     */
    fun handleIntent(intent: Intent?)
    
    /**
     * 处理结束Intent。
     *
     * @param intent 要处理的Intent。
     */
    fun handleResult(intent: Intent?)
    
    /**
     * 处理切换Intent。
     *
     * @param intent 要处理的Intent。
     */
    fun processSwitchIntent(intent: Intent?)
    
    /**
     * 检查是否可以挂断。
     *
     * @param reason 挂断原因。
     * @return 是否可以挂断。
     */
    fun canHangUp(reason: HangupReason): Boolean
    
    /**
     * 设置本地显示视图。
     *
     * @param textureView 本地显示视图。
     */
    fun setLocalView(textureView: TextureView)
    
    /**
     * 设置远端显示视图。
     *
     * @param textureView 远端显示视图。
     */
    fun setRemoteView(textureView: TextureView?)
    
    /**
     * 添加连接回调监听器。
     *
     * @param connectCallback 连接回调。
     */
    fun addListener(connectCallback: ConnectCallback)
    
    /**
     * 绑定渲染视图。
     *
     * @param textureView 渲染视图。
     * @param renderKey 渲染键。
     */
    fun bindRenderer(textureView: TextureView, renderKey: String)
    
    /**
     * 设置是否支持控制。
     *
     * @param allow 是否支持控制。
     */
    fun setControlEnabled(allow: Boolean)
    
    /**
     * 设置操作踪迹开关。
     *
     * @param status 开关状态。
     */
    fun setOperateTrace(status: Boolean)
    
    /**
     * 连接。
     */
    fun connect()
    
    /**
     * 设置开始共享状态。
     *
     * @param shareStatus 共享状态。
     */
    fun setSharingPaused(shareStatus: Boolean)
    
    /**
     * 获取连接ID。
     *
     * @return 连接ID。
     */
    fun getSessionId(): String
    
    /**
     * 停止连接。
     */
    fun disconnect()

    /**
     * 接通电话。
     *
     */
    fun acceptCall()
    
    /**
     * 设置是否静音。
     *
     * @param isMuted 是否静音。
     */
    fun setMuted(isMuted: Boolean)
    
    /**
     * 发送远端消息。
     *
     * @param msg 消息内容。
     * @param message 传输消息附带信息对象。
     */
    fun sendToPeer(msg: String, message: Intent?)
    
    /**
     * 发送字符串消息。
     *
     * @param msg 消息内容。
     */
    fun sendMessage(msg: String)
    
    /**
     * 发送屏幕锁定的字符串消息。
     */
    fun sendScreenLockMessage()
    
    /**
     * 请求切换角色。
     *
     * @param isStatus 状态。
     * @param switchCallback 切换角色回调。
     */
    fun requestRole(isStatus: Boolean, switchCallback: SwitchCallback)
    
    /**
     * 设置角色切换回调。
     *
     * @param switchCallback 切换角色回调。
     */
    fun setSwitchCallback(switchCallback: SwitchCallback?)
    
    /**
     * 获取显示ID。
     *
     * @return 显示ID。
     */
    fun getDisplayId(): Int
    
    /**
     * 设置音量。
     *
     * @param floatDwords 音量值。
     */
    fun setVolume(floatDwords: Int)
    
    /**
     * 设置帧率。
     *
     * @param fps 帧率。
     */
    fun setFrameRate(fps: Int)
    
    /**
     * 设置比特率。
     *
     * @param bitrateMbps 比特率。
     */
    fun setBitrate(bitrateMbps: Int)
    
    /**
     * 设置显示ID。
     *
     * @param virtualDisplayId 显示ID。
     */
    fun setDisplayId(virtualDisplayId: Int)
    
    /**
     * 设置系统音频UID。
     *
     * @param uid UID。
     */
    fun setSystemAudioUid(uid: Int)
    
    /**
     * 设置扬声器是否开启。
     *
     * @param autoOpen 是否开启扬声器。
     */
    fun setSpeakerOn(autoOpen: Boolean)
    
    /**
     * 设置音频开关。
     *
     * @param status 音频状态。
     */
    fun setAudioEnabled(status: Boolean)
    
    /**
     * 更新支持的功能。
     *
     * @param isSupport 是否支持。
     * @param functions 支持的功能内容。
     */
    fun updateSupportedFunctions(isSupport: Boolean, functions: List<String>)

    /**
     * 处理屏幕共享触摸事件。
     *
     * @param view 页面View。
     * @param event 手势事件。
     */
    fun onTouch(view: View, event: MotionEvent)

    /**
     * 启动系统服务开始投屏。
     */
    fun startScreenCapture(serviceIntent: Intent)

    /**
     * 发起系统提权申请。
     */
    fun requestPermission(mediaProjectionIntent: Intent)

    /**
     * 获取连接状态。
     *
     * @return 连接状态。
     */
    fun isConnected(): Boolean
    
    /**
     * 释放连接资源。
     */
    fun release()
}
