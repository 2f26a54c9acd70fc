/*
 * Lists result codes as integers, grouped by their hundreds digit into the 1xx, 2xx and 3xx
 * ranges.
 */
package com.oplus.sharescreen.sdk.bean

import androidx.annotation.Keep

@Keep
enum class ResultCode(val code: Int) {
    NOT_SUPPORT(101),
    ERROR_PARAM(102),
    NOT_SHARING(201),
    APP_IN_SHARING(202),
    SDK_IN_SHARING(203),
    PRIVACY_AGREE(204),
    PRIVACY_DISAGREE(205),
    APP_SWITCH(301),
    AAR_SWITCH(302)
}
