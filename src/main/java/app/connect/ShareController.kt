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
     * 准备共享屏幕。
     *
     * @param intent 要处理的Intent。
     */
    fun readyToShareScreen(intent: Intent?)
    
    /**
     * 处理结束Intent。
     *
     * @param intent 要处理的Intent。
     */
    fun handleResult(intent: Intent?)
    
    /**
     * 开始共享单个应用的屏幕。
     *
     * @param intent 要处理的Intent。
     */
    fun startToShareScreenSingleApp(intent: Intent?)
    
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
     * 保存预览视图的当前帧。
     *
     * @param textureView 预览视图。
     */
    fun savePreviewVideoFrame(textureView: TextureView?)
    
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
     * 请求对端更换角色。
     *
     * @param allow 角色参数。
     */
    fun requestChangeRole(allow: Boolean)
    
    /**
     * 响应对端的角色更换请求。
     *
     * @param status 是否同意。
     */
    fun responseChangeRole(status: Boolean)
    
    /**
     * 断开连接并销毁引擎。
     */
    fun disconnect()
    
    /**
     * 更换角色。
     *
     * @param isMaster 是否为主控端。
     */
    fun changeRole(isMaster: Boolean)
    
    /**
     * 获取屏幕录制虚拟显示的名称。
     *
     * @return 虚拟显示名称。
     */
    fun getScreenCapturerName(): String
    
    /**
     * 通知对端本端已就绪。
     */
    fun notifyReadyToPeer()

    /**
     * 停止共享屏幕。
     *
     */
    fun stopShareScreen()
    
    /**
     * 设置共享屏幕时麦克风是否开启。
     *
     * @param enabled 是否开启麦克风。
     */
    fun setShareScreenMicEnabled(enabled: Boolean)
    
    /**
     * 进入房间。
     *
     * @param roomId 房间ID。
     * @param mediaProjectionIntent 屏幕录制Intent，可为空。
     */
    fun enterRoom(roomId: String, mediaProjectionIntent: Intent?)
    
    /**
     * 发送字符串消息。
     *
     * @param msg 消息内容。
     */
    fun sendMessage(msg: String)
    
    /**
     * 通知监听器在应用内共享时切换角色。
     */
    fun switchRoleWhenShareInApp()
    
    /**
     * 创建引擎。
     *
     * @param isMaster 是否为主控端。
     * @param switchCallback 引擎创建结果回调。
     */
    fun createEngine(isMaster: Boolean, switchCallback: SwitchCallback)
    
    /**
     * 移除角色切换回调（仅当与当前回调为同一实例时）。
     *
     * @param switchCallback 切换角色回调。
     */
    fun removeSwitchCallback(switchCallback: SwitchCallback?)
    
    /**
     * 获取媒体版本。
     *
     * @return 媒体版本。
     */
    fun getDisplayId(): Int
    
    /**
     * 设置屏幕旋转。
     *
     * @param rotation 旋转方向。
     */
    fun setScreenRotation(rotation: Int)
    
    /**
     * 设置媒体版本。
     *
     * @param version 媒体版本。
     */
    fun setMediaVersion(version: Int)
    
    /**
     * 设置触控旋转。
     *
     * @param rotation 旋转方向。
     */
    fun setTouchRotation(rotation: Int)
    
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
     * 设置视频是否开启。
     *
     * @param enabled 是否开启视频。
     */
    fun setVideoEnabled(enabled: Boolean)
    
    /**
     * 设置触控事件开关。
     *
     * @param enabled 是否接收触控事件。
     */
    fun setTouchEventEnabled(enabled: Boolean)
    
    /**
     * 设置是否隐藏横幅通知等窗口。
     *
     * @param enable 是否隐藏。
     * @param functions 窗口列表。
     */
    fun setHideBanner(enable: Boolean, functions: List<String>)

    /**
     * 处理屏幕共享触摸事件。
     *
     * @param view 页面View。
     * @param event 手势事件。
     */
    fun onTouch(view: View, event: MotionEvent)

    /**
     * 打开屏幕共享。
     */
    fun openShareScreen(mediaProjectionIntent: Intent)

    /**
     * 录制系统音频。
     */
    fun recordSystemAudio(mediaProjectionIntent: Intent)

    /**
     * 获取连接状态。
     *
     * @return 连接状态。
     */
    fun isConnected(): Boolean
    
    /**
     * 停止音频管理器。
     */
    fun stopAudioManager()
}
