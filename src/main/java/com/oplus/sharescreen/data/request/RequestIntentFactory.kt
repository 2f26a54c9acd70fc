/*
 * Builds the two activity intents used for a push apply: one for the incoming-call screen and one
 * for routing to an in-call screen. Both are limited to this app's package by setPackage. Both add
 * FLAG_ACTIVITY_NEW_TASK, so they can be started from a non-activity context such as a service.
 */
package com.oplus.sharescreen.data.request

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo

object RequestIntentFactory {

    /**
     * Copies selected PushApplyInfo fields into separate extras and also attaches the whole object
     * as a Parcelable under content_info, so a receiver can read either form. CLEAR_TASK together
     * with NEW_TASK empties the target task before the activity starts.
     */
    fun buildInCallingIntent(context: Context, pushApplyInfo: PushApplyInfo): Intent {
        val intent = Intent("sharescreen.intent.action.IN_CALLING").apply {
            setPackage(context.packageName)
            putExtras(
                Bundle().apply {
                    putString("inviter_number", pushApplyInfo.mobile)
                    putString("room_id", pushApplyInfo.roomId)
                    putString("resolution", pushApplyInfo.resolution)
                    putInt("in_calling_sender_apk_version", pushApplyInfo.senderApkVersion)
                    putInt("in_calling_media_support_code", pushApplyInfo.mediaSupportCode)
                    putParcelable("content_info", pushApplyInfo)
                }
            )
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        }
        return intent
    }

    /**
     * Passes PushApplyInfo as a single extra. CLEAR_TOP removes only the activities above an
     * existing instance and leaves the rest of the task.
     */
    fun buildRouterInCallIntent(context: Context, pushApplyInfo: PushApplyInfo): Intent {
        val intent = Intent("sharescreen.intent.action.ROUTER_IN_CALL").apply {
            setPackage(context.packageName)
            putExtra("extra_router_info", pushApplyInfo)
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        }
        return intent
    }
}
