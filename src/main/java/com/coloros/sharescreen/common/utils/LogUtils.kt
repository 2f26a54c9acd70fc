package com.coloros.sharescreen.common.utils

/**
 * The name most callers import; it is [LogUtil].
 */
typealias LogUtils = LogUtil
