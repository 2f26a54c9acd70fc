/*
 * Turns the renderer's texture view to match fold state. On a tablet, or a folded device with
 * remapping enabled, the rotation is mirrored and big-screen folding turns on; otherwise the
 * rotation is reset to zero.
 */
package assistance

import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender

fun AssistanceTextureViewRender.applyFoldingRotation(rotation: Int) {
    val shouldRemap = (FoldStateUtil.isTablet() ||
            (FoldStateUtil.isFolded() && !FoldStateUtil.isFoldRemapDisplayDisabled()))
    // For example, rotation 90 becomes 270, and rotation 0 becomes 360.
    val adjustedRotation = if (shouldRemap) (360 - rotation) else 0
    LogUtil.warn(
        "OrtcExts",
        "checkAndScaleFrame() $shouldRemap, $adjustedRotation, $rotation"
    )
    setRotation(adjustedRotation * 1.0f)
    foldingBigScreen(shouldRemap)
}
