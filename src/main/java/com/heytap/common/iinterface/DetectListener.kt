package com.heytap.common.iinterface

/**
 * 检测结果回调接口
 */
interface DetectListener {
    /**
     * 网络检测完成后回调
     */
    fun onResult(host: String, result: Map<String, String>)
}
