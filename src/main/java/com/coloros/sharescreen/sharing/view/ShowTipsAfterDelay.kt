/*
 * Suspends for 1500 ms, then shows the activity's tips tool.
 */
package com.coloros.sharescreen.sharing.view

import kotlinx.coroutines.delay

internal suspend fun showTipsAfterDelay(activity: PreviewActivity) {
    delay(1500L)
    activity.showTipsToolOf()
}
