/*
 * Holds the intent actions, extra keys and numeric values the share-screen SDK shares; AarBridge
 * reads EXTRA_SDK_UPLOAD_INFO to fetch UploadInfo from a Bundle.
 */
package com.oplus.sharescreen.sdk.utils

import androidx.annotation.Keep

@Keep
object SdkConstants {
    const val ACTION_BRIDGE_SERVICE = "sharescreen.intent.action.BRIDGE_SERVICE"
    const val ACTION_ROUTER_IMMERSIVE_SHARE = "sharescreen.intent.action.ROUTER_IMMERSIVE_SHARE"
    const val ACTION_PRIVACY_PAGE = "sharescreen.intent.action.PRIVACY_PAGE"
    const val ACTION_WAITING = "sharescreen.intent.action.initiator.WAITING"
    const val ACTION_IN_CALL  = "sharescreen.intent.action.IN_CALLING"
    /**
     * Same package prefix as the classes AarBridge loads by reflection.
     */
    const val SHARE_SCREEN_PKG = "com.coloros.sharescreen"
    const val INIT_SERVICE_TIMEOUT = 2000L
    const val EXTRA_SDK_FROM_FLAG = "extra_sdk_from_flag"
    const val EXTRA_NEXT_FLAG = "extra_next_flag"
    const val NEXT_REQUEST = 1
    const val EXTRA_SDK_WAITING_INFO = "extra_sdk_waiting_info"
    const val EXTRA_SDK_UPLOAD_INFO = "extra_sdk_upload_info"
    const val EXTRA_SDK_IN_CALLING_INFO = "extra_sdk_in_calling_info"
    const val EXTRA_SDK_PUSH_CONTENT_INFO = "extra_sdk_push_content_info"
    const val NEXT_IN_CALL = 3
}
