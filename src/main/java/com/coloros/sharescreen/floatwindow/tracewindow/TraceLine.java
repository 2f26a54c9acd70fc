package com.coloros.sharescreen.floatwindow.tracewindow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * One segment of a touch trace, drawn as a band strokeWidth wide from start to end: points 0 and 1
 * are its start edge, 3 and 2 its end edge. An anchor is a segment whose end is set; a following
 * anchor starts from this one's end edge, so the band runs on without gaps.
 */
public class TraceLine {
    private final float strokeWidth;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF[] points = {new PointF(), new PointF(), new PointF(), new PointF()};
    private float startX = -1f;
    private float startY = -1f;
    private float endX = -1f;
    private float endY = -1f;

    public TraceLine(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
        resetAnchor();
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
        resetAnchor();
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public PointF[] getPoints() {
        return points;
    }

    public float getLength() {
        return isAnchor() ? (float) Math.hypot(endX - startX, endY - startY) : 0f;
    }

    public boolean isAnchor() {
        return startX >= 0 && startY >= 0 && endX >= 0 && endY >= 0;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /** Builds the band from this segment's own start and end. */
    public void resetAnchor() {
        if (!isAnchor()) {
            return;
        }
        float length = (float) Math.hypot(endX - startX, endY - startY);
        float half = strokeWidth / 2f;
        // The unit normal of the segment, scaled to half the stroke width.
        float nx = length == 0f ? 0f : -(endY - startY) / length * half;
        float ny = length == 0f ? half : (endX - startX) / length * half;
        points[0].set(startX + nx, startY + ny);
        points[1].set(startX - nx, startY - ny);
        points[2].set(endX - nx, endY - ny);
        points[3].set(endX + nx, endY + ny);
        buildPath();
    }

    /** Starts the band at the given end edge of the segment before. */
    public void setPointFrom(PointF first, PointF second) {
        resetAnchor();
        points[0].set(first);
        points[1].set(second);
        buildPath();
    }

    private void buildPath() {
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[2].x, points[2].y);
        path.lineTo(points[3].x, points[3].y);
        path.close();
    }
}
