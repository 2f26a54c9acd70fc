/*
 * Groups instruction ids, room and link fields, a link lifetime in seconds and a login flag for
 * one assistance request. Equality and hashing cover all seven fields. toString leaves out room
 * and link data unless ConnectStateManager reports a connection.
 */
package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

import connectstate.ConnectStateManager

/**
 * Wrapper that holds the assistance apply info.
 * Represents the information provided when user apply for assistance
 */
@Keep
data class AssistanceApply(
    var instructionId: String = "",
    var statusInstructionId: String = "",
    var roomId: String = "",
    var roomInfoLink: String = "",
    var shortLink: String = "",
    var linkEffectiveSeconds: Int = 0,
    var targetLogin: Boolean = false
) {
    /**
     * Room and link fields are appended only while ConnectStateManager.isConnected() is true.
     * Otherwise only the ids and targetLogin appear.
     */
    override fun toString(): String {
        // The main block's closing brace comes before the optional part, so a connected result
        // reads AssistanceApply{...}, dev_info: {...} with dev_info outside the first braces.
        return "AssistanceApply{" +
            "instructionId=$instructionId" +
            ", statusInstructionId=$statusInstructionId" +
            ", targetLogin=$targetLogin" +
            "}" +
            if (ConnectStateManager.isConnected())
                ", dev_info: {shortLink=$shortLink," +
                    " linkEffectiveSeconds=$linkEffectiveSeconds," +
                    " roomId=$roomId," +
                    " roomInfoLink=$roomInfoLink" +
                    "}"
            else ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AssistanceApply) {
            return false
        }
        // Every field takes part, so two applies that differ only in linkEffectiveSeconds are
        // unequal.
        return instructionId == other.instructionId &&
            statusInstructionId == other.statusInstructionId &&
            roomId == other.roomId &&
            roomInfoLink == other.roomInfoLink &&
            shortLink == other.shortLink &&
            linkEffectiveSeconds == other.linkEffectiveSeconds &&
            targetLogin == other.targetLogin
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with multiplier 31, using the same fields that
        // equals compares, so equal objects hash alike.
        var result = instructionId.hashCode()
        result = 31 * result + statusInstructionId.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + roomInfoLink.hashCode()
        result = 31 * result + shortLink.hashCode()
        result = 31 * result + linkEffectiveSeconds.hashCode()
        result = 31 * result + targetLogin.hashCode()
        return result
    }
}
