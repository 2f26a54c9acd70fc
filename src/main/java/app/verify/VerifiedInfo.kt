/*
 * Holds a list of slot strings and renders them for logs, with each entry masked by
 * LogUtil.maskMobile.
 */
package app.verify

import com.coloros.sharescreen.common.utils.LogUtil

class VerifiedInfo {
    val slots = ArrayList<String>()

    /**
     * For an empty list the result is "VerifiedInfo{ size=0 }"; for two slots it is "VerifiedInfo{
     * size=2 m1 m2 }", where m1 and m2 are the masked entries.
     */
    fun describe(): String {
        val builder = StringBuilder()
        builder.append("VerifiedInfo{")
            .append(" size=").append(slots.size)
            .append(" ")
        if (slots.isNotEmpty()) {
            for (slot in slots) {
                builder.append(LogUtil.maskMobile(slot))
                builder.append(" ")
            }
        }
        builder.append("}")
        return builder.toString()
    }
}
