/*
 * Holds one selectable item with a title, subtitle and a named parameter value; toString prints
 * every field, quoting the string fields.
 */
package com.coloros.sharescreen.bean

import androidx.annotation.Keep

@Keep
data class SpeechBean(
    var itemName: String? = "",
    var itemSubTitle: String = "",
    var paramName: String = "",
    var paramValue: String? = "",
    var selected: Boolean = false
) {
    override fun toString(): String {
        return "SpeechBean(itemName='$itemName', itemSubTitle='$itemSubTitle', paramName='$paramName'" +
            ", paramValue='$paramValue', selected=$selected)"
    }
}
