package com.coloros.sharescreen.common.utils

/**
 * The name BaseMediaProjectionActivity uses; it is [PermissionUtil].
 */
typealias PermissionUtils = PermissionUtil
