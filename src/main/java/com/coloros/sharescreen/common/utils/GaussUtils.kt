package com.coloros.sharescreen.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaussUtils {
    companion object {
        private const val TAG = "GaussUtils"

        /**
         * 模糊图片
         *
         * @param context 上下文对象
         * @param bitmap  需要模糊的图片
         * @param radius  模糊的半径
         * @return 模糊处理后的图片
         */
        suspend fun getGaussBitmap(context: Context, bitmap: Bitmap?, radius: Int): Bitmap? {
            return withContext(Dispatchers.IO) {
                // A null bitmap returns early, before any RenderScript context is created.
                if (bitmap == null) {
                    return@withContext null
                }
                try {
                    LogUtil.debug(TAG, "start gaussBitmap")

                    // Create a RenderScript context
                    val rs = RenderScript.create(context)

                    // Create allocations based on input and output bitmaps
                    val inputAllocation = Allocation.createFromBitmap(rs, bitmap)
                    // The output takes the input's type, so its size and element format match the
                    // bitmap.
                    val outputAllocation = Allocation.createTyped(rs, inputAllocation.type)
                    // Create and configure the ScriptIntrinsicBlur object
                    val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                    blurScript.apply {
                        setInput(inputAllocation)
                        setRadius(radius.toFloat())
                        forEach(outputAllocation)
                    }
                    // Copy the result back to the bitmap
                    outputAllocation.copyTo(bitmap)
                    // Release resources
                    blurScript.destroy()
                    outputAllocation.destroy()
                    inputAllocation.destroy()
                    rs.destroy()
                    LogUtil.debug(TAG, "end gaussBitmap")
                    bitmap
                } catch (e: Exception) {
                    LogUtil.error(TAG, "getGaussBitmap, e:$e")
                    null
                }
            }
        }
    }
}
