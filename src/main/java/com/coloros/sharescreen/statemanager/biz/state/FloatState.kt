/*
 * Declares exactly two state values, ACTIVE and HIDE, with no extra data.
 */
package com.coloros.sharescreen.statemanager.biz.state

enum class FloatState {
    ACTIVE, HIDE
}
