/*
 * Suspends for 300 ms, then hides the activity's title and bottom bars.
 */
package com.coloros.sharescreen.sharing.view

import kotlinx.coroutines.delay

internal suspend fun hideTitleAndBottomBarAfterDelay(activity: PreviewActivity) {
    delay(300L)
    activity.hideTitleAndBottomBarOf()
}
