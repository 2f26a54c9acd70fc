/*
 * Blurs a bitmap with RenderScript's intrinsic blur on the IO dispatcher. It writes the result
 * back into the bitmap passed in and returns that same instance. A null bitmap or any failure
 * during the blur gives null. Each RenderScript object that gets created is destroyed before
 * returning, whether or not the blur succeeds.
 */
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
                if (bitmap == null) {
                    return@withContext null
                }
                try {
                    LogUtil.debug(TAG, "start gaussBitmap")

                    // Create a RenderScript context
                    val rs = RenderScript.create(context)
                    var inputAllocation: Allocation? = null
                    var outputAllocation: Allocation? = null
                    var blurScript: ScriptIntrinsicBlur? = null
                    // The inner try/finally frees the script, allocations and context even when a
                    // step throws. The outer catch then turns the failure into null.
                    try {
                        // Create allocations based on input and output bitmaps
                        val input = Allocation.createFromBitmap(rs, bitmap)
                        inputAllocation = input
                        // The output allocation takes the input's type, so its size and element
                        // layout match and it can be copied back into the bitmap.
                        val output = Allocation.createTyped(rs, input.type)
                        outputAllocation = output
                        // Create and configure the ScriptIntrinsicBlur object
                        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                        blurScript = script
                        script.apply {
                            setInput(input)
                            setRadius(radius.toFloat())
                            // forEach runs the blur from the input allocation into the output
                            // allocation, using the radius converted to a float.
                            forEach(output)
                        }
                        // Copy the result back to the bitmap
                        output.copyTo(bitmap)
                    } finally {
                        // Release resources
                        blurScript?.destroy()
                        outputAllocation?.destroy()
                        inputAllocation?.destroy()
                        rs.destroy()
                    }
                    LogUtil.debug(TAG, "end gaussBitmap")
                    // The caller's bitmap now holds the blurred pixels; no new bitmap is
                    // allocated.
                    bitmap
                } catch (e: Exception) {
                    LogUtil.error(TAG, "getGaussBitmap, e:$e")
                    null
                }
            }
        }
    }
}
