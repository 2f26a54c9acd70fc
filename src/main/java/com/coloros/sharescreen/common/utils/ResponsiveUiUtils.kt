/*
 * Computes pixel widths for card layouts on a responsive grid, using a model's column count,
 * margin and gutter plus the display width. calScreenColumnsWidth derives the width of one column.
 * getColumnsWidthForDevice then chooses, by device form and orientation, either a ratio of all
 * columns or a fixed span of 4 columns, and passes that single-column width to
 * calColumnsWidthByRatio or calColumnsWidth. A zero column width or count makes each helper return
 * 0.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.layoutgrid.MarginType
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.roundToInt

object ResponsiveUiUtils {
    private const val TAG = "ResponsiveUiUtils"

    /**
     * Built on first access from the display width at that moment, so later size changes are not
     * reflected.
     */
    private val responsiveModel  by lazy {  ResponsiveUIModel(
        BaseApplication.getContext(),
        ScreenSizeUtils.getDisplaySize(BaseApplication.getContext()).x,
        0
    )
        .chooseMargin(MarginType.MARGIN_SMALL) }

    @JvmStatic
    @VisibleForTesting
    fun calColumnsWidth(
        columns: Int, // 卡片所占栅格总数
        between: Int, //两个横向相临距离包括横向边距
        columnWidth: Int,// 栅格宽度
        betweenGap: Int
    ):Int {
        LogUtil.debug(
            TAG,
            "columns is $columns, between is $between, columnWidth is $columnWidth,  betweenGap is $betweenGap"
        )
        if (columnWidth == 0 || columns == 0) {
            LogUtil.debug(
                TAG,
                "columnWidth is 0, cant get the right columnsWidth"
            )
            return 0
        }

        // Example: 4 columns, 3 gaps, columnWidth 100 and betweenGap 24 give 4*100 + 3*24 = 472.
        val columnsWidth: Int = columns * columnWidth + between * betweenGap
        LogUtil.debug(TAG, "calColumnsWidth is $columnsWidth")
        return columnsWidth
    }

    @JvmStatic
    @VisibleForTesting
    fun calColumnsWidthByRatio(
        ratio: Float, // 屏幕比例
        columnWidth: Int,// 栅格宽度
        columnsCount: Int, // 总栅格数
        betweensGap: Int
    ):Int {
        LogUtil.debug(
            TAG,
            "ratio is $ratio, columnWidth is $columnWidth, columnsCount is $columnsCount, betweensGap is $betweensGap"
        )
        // roundToInt rounds the span to the nearest column, with halves rounding up. A ratio of
        // 0.75 over 12 columns gives 9 columns and 8 gaps, and 0.667 over 12 gives 8.004, which
        // becomes 8. With width 60 and gap 24, the 9-column case is 540 + 192 = 732.
        val columns: Int = (columnsCount * ratio).roundToInt()
        val between: Int = columns - 1
        if (columnWidth == 0 || ratio == 0f || columnsCount == 0) {
            LogUtil.debug(
                TAG,
                "columnWidth is 0, cant get the right columnsWidth"
            )
            return 0
        }
        val columnsWidth: Int = columns * columnWidth + between * betweensGap
        LogUtil.debug(TAG, "calColumnsWidth is $columnsWidth, columns $columns, ${columns * columnWidth}")
        return columnsWidth
    }

    @JvmStatic
    fun calScreenColumnsWidth(context: Context, model: ResponsiveUIModel): Int {
        val columnsCount: Int = getColumnsCount(model)
        val sideMargin: Int = model.margin()
        val betweenGap: Int = model.gutter()
        val screenWidth: Int = ScreenSizeUtils.getDisplaySize(context).x
        if (columnsCount == 0 || screenWidth == 0) return 0
        // N columns and N-1 gutters fill the width minus both side margins, so the column width is
        // (W - 2m + g) / N - g. Example: W=1080, m=24, g=12, N=4 gives 1044/4 - 12 = 249. Integer
        // division truncates any remainder.
        val columnsWidth = (screenWidth - 2 * sideMargin + betweenGap) / getColumnsCount(model) - betweenGap
        LogUtil.debug(
            TAG,
            "columnsWidth is $columnsWidth, "
                    + "screenWidth is " + screenWidth
                    + " sideMargin is " + sideMargin
                    + ", betweenGap is " + betweenGap
        )
        return columnsWidth
    }

    @JvmStatic
    fun getColumnsCount(responsiveUIModel: ResponsiveUIModel): Int {
        // Negative counts are clamped to 0, so the zero checks in the width helpers catch them.
        val columnsCount: Int = max(responsiveUIModel.columnCount(), 0)
        LogUtil.debug(TAG, "columnsCount=$columnsCount")
        return columnsCount
    }

    @JvmStatic
    fun getColumnsWidthForDevice(context: Context, responsiveUIModel: ResponsiveUIModel): Int {
        // Tablets span 0.667 of the columns in landscape and 0.75 in portrait. Fold devices with
        // remapping enabled span 0.75 when folded and 4 columns with 3 gutters when unfolded. All
        // other devices also use 4 columns with 3 gutters.
        var width = 0
        if (FoldStateUtil.isTablet()) {
            if (ConfigUtil.isLandscape(context)) {
                width = calColumnsWidthByRatio(
                    0.667f, calScreenColumnsWidth(context, responsiveUIModel),
                    getColumnsCount(responsiveUIModel), responsiveUIModel.gutter()
                )
            } else {
                width = calColumnsWidthByRatio(
                    0.75f, calScreenColumnsWidth(context, responsiveUIModel),
                    getColumnsCount(responsiveUIModel), responsiveUIModel.gutter()
                )
            }
        } else if (FoldStateUtil.isFoldDevice() && !FoldStateUtil.isFoldRemapDisplayDisabled()) {
            if (FoldStateUtil.isFolded()) {
                width = calColumnsWidthByRatio(
                    0.75f, calScreenColumnsWidth(context, responsiveUIModel),
                    getColumnsCount(responsiveUIModel), responsiveUIModel.gutter()
                )
            } else {
                width = calColumnsWidth(
                    4, 3, calScreenColumnsWidth(context, responsiveUIModel),
                    responsiveUIModel.gutter()
                )
            }
        } else {
            width = calColumnsWidth(
                4, 3, calScreenColumnsWidth(context, responsiveUIModel),
                responsiveUIModel.gutter()
            )
        }
        return width
    }
}
