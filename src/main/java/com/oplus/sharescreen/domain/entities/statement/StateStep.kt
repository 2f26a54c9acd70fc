/*
 * Enumerates statement steps in declared order, with no behavior attached.
 */
package com.oplus.sharescreen.domain.entities.statement

enum class StateStep {
    NONE, FULL_USE, BASE_USE, STILL_BASE_USE, ADDITION_USE, AGREE, QUIT
}
