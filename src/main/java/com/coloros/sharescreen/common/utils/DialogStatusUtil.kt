package com.coloros.sharescreen.common.utils

/**
 * State of the number-input dialog of the start screen (its progress values).
 */
object DialogStatusUtil {

    private const val PROGRESS_LOADING = 3

    /**
     * The dialog is busy sending an invitation, so a new send is ignored.
     */
    fun isDialogRunning(progress: Int): Boolean = progress == PROGRESS_LOADING
}
