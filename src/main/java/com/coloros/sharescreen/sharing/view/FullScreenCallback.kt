/*
 * Forwards a full-screen menu click to the activity's onOptionsItemSelected with the held
 * MenuItem; a null item makes the click do nothing.
 */
package com.coloros.sharescreen.sharing.view

import android.view.MenuItem
import com.coloros.sharescreen.sharing.provider.FullScreenMenuActionProvider

class FullScreenCallback(
    private val item: MenuItem?,
    private val activity: PreviewActivity
) : FullScreenMenuActionProvider.Callback {
    override fun onFullScreenClick() {
        item?.let { activity.onOptionsItemSelected(it) }
    }

}
