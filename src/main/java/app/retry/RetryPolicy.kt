package app.retry

import android.content.Context

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * 数据请求结构 - 失败后重试策略接口
 *
 * 模块可自定义策略
 */
interface RetryPolicy {

    /**
     * 初始化
     *
     * @param cloudConfigCtrl       请求控制器
     * @param context               上下文
     * @param cloudUseConfig        配置
     */
    fun init(
        cloudConfigCtrl: CloudConfigCtrl,
        context: Context,
        cloudUseConfig: Map<String, String>
    )

    /**
     *
     * 重试时间
     */
    fun getRetryTime(): Long

    /**
     * 监听请求失败
     *
     * @param errorMessage 记录错误原因
     */
    fun onCheckUpdateFailed(errorMessage: String)

    /**
     * 监听请求成功
     */
    fun onRetrySuccess()
}
