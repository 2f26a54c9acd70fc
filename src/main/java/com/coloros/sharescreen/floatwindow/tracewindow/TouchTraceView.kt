/*
 * Draws touch dots and fading trails from the pointer events passed to dispatchMotionEvent.
 * pointMap and pointMapAlpha hold each key's dot position and alpha, currentLines holds the open
 * segment and pathMap holds the finished segments. When a pointer moves more than 4 px from its
 * segment's start, that segment is closed into pathMap and a new one begins. Each draw paints the
 * dots, then the paths. For each key, drawPaths reconnects the segments and lowers their alpha,
 * and posts a delayed invalidate so the trail keeps fading at about one frame per 40 ms.
 */
package com.coloros.sharescreen.floatwindow.tracewindow

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.SparseArray
import android.util.TypedValue
import android.view.Display
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.animation.PathInterpolator
import app.compat2.WindowManagerCompat
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import kotlin.math.abs

class TouchTraceView : View {
    /**
     * Gates every verbose log call in this view.
     */
    private var debug = false
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Half the dot bitmap width, used to centre the bitmap on the touch point.
     */
    private var bitmapRadius = 0f
    /**
     * Subtracted from both coordinates of the ACTION_UP point before the last segment is closed.
     */
    private var touchOffset = 0f
    private var dotBitmap: Bitmap? = null
    /**
     * Stamped when drawPaths starts; compactPaths uses it to time the next frame.
     */
    private var lastDrawTime = 0L
    private var dotAlpha = 0
    /**
     * When false, transformXY may remap coordinates for display rotation while the panel is on.
     */
    private var isMainTrace = true

    /**
     * Keyed like currentLines and pathMap: key 0 after ACTION_DOWN, otherwise by pointer id.
     */
    private var pointMap = SparseArray<TouchPoint>()
    private var pointMapAlpha = SparseArray<Int>()
    private val paint = Paint()
    /**
     * Replaced in initResources by baseStrokeWidth converted from dp to pixels.
     */
    private var strokeWidth = 5.0f
    private val baseStrokeWidth = 13f

    /**
     * Finished segments per key, oldest first; compactPaths relies on this order.
     */
    private var pathMap = SparseArray<MutableList<TraceLine>>()
    /**
     * The single open segment per key, whose start is compared with each new move point.
     */
    private var currentLines = SparseArray<TraceLine>()
    /**
     * One running dot fade per key, kept so a later fade or a new touch can cancel it.
     */
    private val fadeAnimators = SparseArray<ValueAnimator>()
    private var display: Display? = null

    constructor(context: Context, isMainTrace: Boolean = true, display: Display? = null) : super(
        context
    ) {
        this.isMainTrace = isMainTrace
        this.display = display
        initResources()
    }

    constructor(
        context: Context,
        set: AttributeSet?,
    ) : super(context, set) {
        initResources()
    }

    /**
     * Returns false only if reading the action pointer's coordinates throws
     * IllegalArgumentException. Otherwise it updates the maps, invalidates and returns true.
     * pointX and pointY are the transformed coordinates of the action pointer; x and y are raw and
     * only logged.
     */
    fun dispatchMotionEvent(event: MotionEvent): Boolean {
        var x: Float
        var y: Float
        var pointerId: Int
        var pointerIndex: Int
        var pointerCount: Int
        var historySize: Int
        var pointX: Float
        var pointY: Float
        try {
            x = event.x
            y = event.y
            pointerId = event.getPointerId(event.actionIndex)
            pointerIndex = event.findPointerIndex(pointerId)
            pointerCount = event.pointerCount
            historySize = event.historySize
            val point = transformXY(event.getX(pointerIndex), event.getY(pointerIndex))
            pointX = point.x
            pointY = point.y
        } catch (e: IllegalArgumentException) {
            LogUtil.error(TAG, "dispatchMotionEvent $e")
            return false
        }
        if (debug) {
            LogUtil.debug(
                TAG,
                "dispatchMotionEvent:actionMasked = ${event.actionMasked}, pointerCount = $pointerCount, pointerId = $pointerId,historySize = $historySize, pointerIndex = $pointerIndex"
            )
        }

        when (event.actionMasked) {
            // A new gesture cancels every dot fade and wipes all maps, so no trail from the
            // previous gesture survives. It then opens the first segment under key 0 at the down
            // point, with its dot at full alpha.
            MotionEvent.ACTION_DOWN -> {
                for (i in 0 until fadeAnimators.size()) {
                    fadeAnimators.valueAt(i).cancel()
                }
                fadeAnimators.clear()
                currentLines.clear()
                pathMap.clear()
                pointMap.clear()
                pointMapAlpha.clear()
                paint.alpha = 255
                val tmpCurrentLine = TraceLine(strokeWidth)
                currentLines.put(0, tmpCurrentLine)
                if (debug) {
                    LogUtil.debug(TAG,"dispatchMotionEvent: ACTION_DOWN (x=" + x + ",y=" + y + ") (width=" + width + ",height=" + height + ") isMainTrace="+isMainTrace)
                }
                tmpCurrentLine.setStartX(pointX)
                tmpCurrentLine.setStartY(pointY)
                pointMap.put(0, TouchPoint(pointX, pointY))
                pointMapAlpha.put(0, 255)
            }
            // Pointer index i is paired with the i-th key of currentLines in key order. Indices
            // beyond the number of open lines are skipped, and a failure on one pointer is logged
            // without stopping the others.
            MotionEvent.ACTION_MOVE ->
                for (i in 0 until pointerCount) {
                    if (i < currentLines.size()) {
                        try {
                            val key = currentLines.keyAt(i)
                            val point = transformXY(event.getX(i), event.getY(i))
                            handleMoveEvent(key, point.x, point.y)
                            pointMapAlpha.put(key, 255)
                            pointMap.put(key, point)
                        } catch (e: Exception) {
                            LogUtil.errorWithException(TAG, "key error", e)
                        }
                    }
                }

            // Cancels any running fade for this id, resets its dot to full alpha, drops its
            // earlier finished segments and opens a new segment at the touch point.
            MotionEvent.ACTION_POINTER_DOWN -> {
                fadeAnimators.get(pointerId)?.cancel()
                pointMap.put(pointerId, TouchPoint(pointX, pointY))
                pointMapAlpha.put(pointerId, 255)
                pathMap.remove(pointerId)
                val tmpCurrentLine = TraceLine(strokeWidth)
                tmpCurrentLine.setStartX(pointX)
                tmpCurrentLine.setStartY(pointY)
                if (debug) {
                    LogUtil.debug(TAG,"dispatchMotionEvent: ACTION_POINTER_DOWN tmpCurrentLine $tmpCurrentLine")
                }
                currentLines.put(pointerId, tmpCurrentLine)
            }

            // The dot starts fading. The open segment is kept only if the lift point lies more
            // than 4 px from its start on some axis. It leaves currentLines either way.
            MotionEvent.ACTION_POINTER_UP -> {
                fadeOutPointer(pointerId)
                val tmpCurrentLine = currentLines.get(pointerId)
                if (tmpCurrentLine == null) {
                    currentLines.remove(pointerId)
                } else {
                    if (debug) {
                        LogUtil.debug(TAG,"dispatchMotionEvent: ACTION_POINTER_UP pointerIndex= $tmpCurrentLine, pointerIndex = $pointerIndex")
                        LogUtil.debug(TAG,"dispatchMotionEvent: ACTION_POINTER_UP event= $pointX, $pointY")
                    }
                    if (isMoveBeyondThreshold(tmpCurrentLine.startX, tmpCurrentLine.startY, pointX, pointY)) {
                        tmpCurrentLine.setEndX(pointX)
                        tmpCurrentLine.setEndY(pointY)
                        addPath(pointerId, tmpCurrentLine)
                    }
                    currentLines.remove(pointerId)
                }
            }
            // Clears the master-touching flag and fades the dot. It closes the open segment at the
            // offset lift point if that point passes the threshold, then drops every open segment.
            // Finished segments stay in pathMap and keep fading through drawPaths.
            MotionEvent.ACTION_UP -> {
                FloatWindowManager.isMasterTouchingInShareApp = false
                val key = pointerId
                val tmpCurrentLine = currentLines.get(key)
                fadeOutPointer(key)
                if (debug) {
                    LogUtil.debug(TAG,"dispatchMotionEvent: key= $key")
                }
                if (tmpCurrentLine == null) {
                    currentLines.clear()
                } else {
                    if (isMoveBeyondThreshold(
                            tmpCurrentLine.startX,
                            tmpCurrentLine.startY,
                            pointX - touchOffset,
                            pointY - touchOffset
                        )
                    ) {
                        tmpCurrentLine.setEndX(pointX - touchOffset)
                        tmpCurrentLine.setEndY(pointY - touchOffset)
                        addPath(key, tmpCurrentLine)
                    }
                    if (debug) {
                        LogUtil.debug(TAG,"dispatchMotionEvent: ACTION_UP x= $x,y = $y")
                    }
                    currentLines.clear()
                }
            }
            else -> {
                // Any other action, such as a cancel, drops all lines and dots at once, with no
                // fade.
                currentLines.clear()
                pathMap.clear()
                pointMap.clear()
                pointMapAlpha.clear()
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Dots and trails paint after super.draw, so they lie above everything else the view draws,
     * and trails lie above the dots.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawCircles(canvas)
        drawPaths(canvas)
    }

    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Loads the dot bitmap and converts the 13 dp base stroke to pixels; at a density of 3.0 that
     * gives 39 px. The circle_dot resource must be a BitmapDrawable, or the cast throws.
     */
    private fun initResources() {
        val windowManager = WindowManagerCompat.getWindowManager(BaseApplication.getAppContext())
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        val drawable = resources.getDrawable(R.drawable.circle_dot) as BitmapDrawable
        this.dotAlpha = drawable.alpha
        this.dotBitmap = drawable.bitmap
        // Falls back to a radius of 0 when the drawable has no bitmap.
        this.bitmapRadius = this.dotBitmap?.width?.toFloat()?.div(2) ?: 0.0f
        strokeWidth = dpToPx(BaseApplication.getAppContext(), baseStrokeWidth)
    }

    /**
     * Centres the bitmap on the point: a 40 px bitmap at (100, 200) is drawn at (80, 180). Without
     * a bitmap nothing is drawn.
     */
    private fun drawPointBitmap(canvas: Canvas?, point: TouchPoint) {
        val tmpDotBitmap = this.dotBitmap ?: return
        if (canvas == null) return
        val left = (point.x - this.bitmapRadius)
        val top = (point.y - this.bitmapRadius)
        canvas.drawBitmap(tmpDotBitmap, left, top, paint)
    }

    /**
     * Each dot sets the shared paint alpha from pointMapAlpha just before drawing, so every dot
     * shows its own fade state.
     */
    private fun drawCircles(canvas: Canvas) {
        if (pointMap.size() == 0) return
        if (debug) {
            LogUtil.debug(TAG,"drawCircles pointMap = $pointMap, pointMapAlpha = $pointMapAlpha")
        }
        val circleSize = pointMap.size()
        for (index in 0 until circleSize) {
            val key = pointMap.keyAt(index)
            val tmpPoint = pointMap[key]
            val alpha = pointMapAlpha[key]
            paint.alpha = alpha
            drawPointBitmap(canvas, tmpPoint)
        }
    }

    /**
     * The i < pathMap.size() check is needed because updateLines and compactPaths can remove keys
     * while this loop runs. Segments with a negative start or end x, or with an empty path, are
     * skipped.
     */
    private fun drawPaths(canvas: Canvas?) {
        lastDrawTime = SystemClock.elapsedRealtime()
        if (debug) {
            LogUtil.debug(TAG,"drawPath: size = ${pathMap.size()}")
        }
        val count = pathMap.size()
        for (i in 0 until count) {
            if (i < pathMap.size()) {
                if (debug) {
                    LogUtil.debug(TAG,"drawPath: i= $i")
                }
                val key = pathMap.keyAt(i)
                updateLines(key)
                val linesByIndex = pathMap[key]
                if (debug) {
                    LogUtil.debug(TAG,"onDraw: updateLines ,index = $key == updateLines  $linesByIndex")
                }
                linesByIndex?.let { t ->
                    for (traceLine in t) {
                        if ((traceLine.startX < 0) || traceLine.endX < 0 || traceLine.path.isEmpty) {
                            continue
                        }
                        if (canvas == null) {
                            continue
                        }
                        canvas.drawPath(traceLine.path, traceLine.paint)
                    }
                }
                compactPaths(key)
            }
        }
    }

    /**
     * Remaps only for a non-main trace while the panel is on, and only when the view is wider than
     * tall on a non-fold device. In a 2400x1080 view, (100, 300) becomes (300, 980) at 90° and
     * (2100, 100) at 270°; other rotations pass the point through unchanged.
     */
    private fun transformXY(x: Float, y: Float): TouchPoint {
        val tmpPoint = TouchPoint(x, y)
        if (debug) {
            LogUtil.debug(TAG,"transformXY() ($x, $y) ($width,$height) $isMainTrace, ${FoldStateUtil.isFoldDevice()}, ${display?.rotation}")
        }
        if (PanelContentManager.isPanelStateOn && !isMainTrace) {
            if (width > height && !FoldStateUtil.isFoldDevice()) {
                if (display?.rotation == Surface.ROTATION_90) {
                    //竖屏界面，如果是派生大小窗图层，偏移屏幕90°时，需要调整轨迹图层位置
                    tmpPoint.x = y
                    tmpPoint.y = (height - x)
                } else if (display?.rotation == Surface.ROTATION_270) {
                    //竖屏界面，如果是派生大小窗图层，偏移屏幕270°时，需要调整轨迹图层位置
                    tmpPoint.x = (width - y)
                    tmpPoint.y = x
                }
            }
        }
        return tmpPoint
    }

    /**
     * Finds the first anchor segment, drops every segment before it and resets it. If no segment
     * is an anchor, the whole key is removed. Each later anchor gets the previous segment's
     * points[3] and points[2] through setPointFrom, and later non-anchors are removed.
     */
    private fun updateLines(key: Int) {
        val traceLines = pathMap[key]
        if (traceLines == null || traceLines.isEmpty()) {
            return
        }
        val size: Int = traceLines.size
        var i = 0
        var firstLine: TraceLine? = null
        while (i < size) {
            firstLine = traceLines[i]
            if (firstLine.isAnchor) {
                break
            }
            i++
        }
        if (i == size) {
            traceLines.clear()
            pathMap.remove(key)
            return
        }

        // Removing index 0 i times drops the i segments before the anchor, leaving the anchor at
        // index 0.
        for (num in i - 1 downTo 0) {
            traceLines.removeAt(0)
        }
        if (firstLine == null) {
            return
        }
        firstLine.resetAnchor()
        val size1 = traceLines.size
        for (num in 1 until size1) {
            // Needed because removeAt shrinks the list while the loop runs.
            if (num < traceLines.size) {
                val secondLine = traceLines[num]
                if (secondLine.isAnchor) {
                    val anchor = traceLines[num - 1]
                    val points = anchor.points
                    val ends = points[2]
                    secondLine.setPointFrom(points[3], ends)
                } else {
                    traceLines.removeAt(num)
                }
            }
        }
        pathMap.put(key, traceLines)
    }

    /**
     * Nothing changes until the pointer moves more than 4 px from the open segment's start on
     * either axis. With a start of (10, 10), a move to (13, 14) is ignored. A move to (15, 12)
     * closes the segment there and opens a new one at that point.
     */
    private fun handleMoveEvent(key: Int, eventX: Float, eventY: Float) {
        if (debug) {
            LogUtil.debug(TAG,"handleMoveEvent key = $key,eventX =  $eventX,eventY = $eventY")
        }
        val tmpCurrentLine = currentLines.get(key) ?: return
        val tempX = eventX
        val tempY = eventY
        val needNewLine = isMoveBeyondThreshold(tmpCurrentLine.startX, tmpCurrentLine.startY, tempX, tempY)
        if (needNewLine) {
            tmpCurrentLine.setEndX(tempX)
            tmpCurrentLine.setEndY(tempY)
            addPath(key, tmpCurrentLine)
            val extraCurrentLine: TraceLine = TraceLine(strokeWidth)
            extraCurrentLine.setStartX(tempX)
            extraCurrentLine.setStartY(tempY)
            currentLines.put(key, extraCurrentLine)
        }
    }

    /**
     * Appends to the key's list, creating the list on first use, so segments stay oldest first.
     */
    private fun addPath(index: Int, line: TraceLine) {
        var tmp = pathMap[index]
        if (debug) {
            LogUtil.debug(TAG,"addToPaths tmp = $tmp, index = $index")
        }
        if (tmp == null) {
            tmp = mutableListOf()
        }
        tmp.add(line)
        pathMap.put(index, tmp)
    }

    /**
     * 当trace大于横竖阈值时，return true
     */
    private fun isMoveBeyondThreshold(
        startX: Float,
        startY: Float,
        tempX: Float,
        tempY: Float,
    ): Boolean {
        //当trace大于横竖阈值时，return true
        return (abs(startX - tempX) > 4 || abs(startY - tempY) > 4)
    }

    /**
     * Walks from newest to oldest segment. Fresh segments at alpha 255 get a ramp starting at 249
     * and dropping 6 per segment, and older ones lose 6 per frame. For example, three fresh
     * segments become 249, 243 and 237, then 243, 237 and 231 on the next frame. The walk stops at
     * the first segment that would reach 0 or is shorter than 1, and that segment and everything
     * older are cut.
     */
    private fun compactPaths(key: Int) {
        var tmp = pathMap[key]
        if (tmp == null || tmp.isEmpty()) {
            return
        }
        val size = tmp.size
        var begin = size - 1
        var alphaLast = 249
        while (begin >= 0) {
            val traceLine = tmp[begin]
            val alphaTmp = traceLine.paint.alpha
            if (alphaTmp == 255) {
                if (alphaLast <= 0 || traceLine.length < 1) {
                    begin++
                    break
                }
                traceLine.setAlpha(alphaLast)
                alphaLast -= 6
            } else if (alphaTmp - 6 <= 0 || traceLine.length < 1) {
                begin++
                break
            } else {
                traceLine.setAlpha(alphaTmp - 6)
                alphaLast -= 6
            }
            begin--
        }
        // begin equals size when the newest segment itself failed, so the key goes; begin of -1
        // means the walk never stopped and the list is kept whole.
        if (begin >= size) {
            pathMap.remove(key)
            tmp = null
        } else if (begin >= 0) {
            if (debug) {
                LogUtil.debug(TAG,"compactPaths from $begin to ${size - 1}")
            }
            tmp = tmp.subList(begin, size).toMutableList()
        }
        tmp?.let {
            pathMap.put(key, it)
        }
        // Aims the next frame at about 40 ms after this draw began; if drawing took 15 ms the
        // delay is 25 ms, and past 40 ms it is 0. One message is posted per key drawn.
        val interval = 40 - (SystemClock.elapsedRealtime() - lastDrawTime)
        val delay = if (interval < 0) 0L else interval
        val message = Message()
        message.what = 1
        handler.sendMessageDelayed(message, delay)
    }

    /**
     * Fades the key's dot alpha from 255 to 0 over 500 ms, replacing any running fade for that
     * key; at value 0.5 the alpha is 127. The dot stays in pointMap at alpha 0 until the next
     * ACTION_DOWN clears it.
     */
    private fun fadeOutPointer(key: Int) {
        val fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        fadeOutAnimator.duration = 500
        fadeOutAnimator.interpolator = interpolator
        fadeOutAnimator.addUpdateListener { animator ->
            val value = animator.animatedValue as Float
            pointMapAlpha.put(key, (255 * value).toInt())
            if (value < 0.01) {
                animator.cancel()
            }
            invalidate()
        }
        fadeAnimators.get(key)?.cancel()
        fadeAnimators.put(key, fadeOutAnimator)
        fadeOutAnimator.start()
    }

    /**
     * Runs on the main looper. Each message only invalidates, which runs draw, drawPaths and
     * compactPaths again; this keeps the fade loop going until no key is left in pathMap.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            this@TouchTraceView.invalidate()
        }
    }

    /**
     * Fields are mutable so transformXY can rewrite the point in place.
     */
    inner class TouchPoint(var x: Float, var y: Float) {
        override fun toString(): String {
            return "TouchPoint(x=$x, y=$y)"
        }
    }

    companion object {
        private const val TAG = "TouchTraceView"
        /**
         * One easing curve shared by every dot fade in all instances.
         */
        private val interpolator = PathInterpolator(0.3f, 0.0f, 0.15f, 1.0f)
    }
}
