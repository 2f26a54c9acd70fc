/*
 * Holds one shared view; releaseView releases it, then clears the reference.
 */
package sharescreen.texture

import com.coloros.sharescreen.sharing.widget.AutoSizeTextureView

object AutoSizeTextureHolder {
    var view: AutoSizeTextureView? = null

    fun releaseView() {
        view?.release()
        view = null
    }
}
