/*
 * Casts the data to ResolutionData, stores its resolution on the activity and resizes the preview
 * to it; other subtypes throw ClassCastException.
 */
package com.coloros.sharescreen.sharing.view

import com.oplus.sharescreen.domain.entities.datatransfer.TransferData

internal fun handleResolutionData(transferData: TransferData, activity: PreviewActivity) {
    val resolution = (transferData as TransferData.ResolutionData).resolution
    activity.setResolution(resolution)
    activity.applyPreviewSizeOf(resolution)
}
