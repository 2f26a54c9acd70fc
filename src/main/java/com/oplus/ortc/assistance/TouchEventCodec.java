package com.oplus.ortc.assistance;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How both assistance engines send a touch to the peer: as JSON (type "touch") holding each
 * pointer's position as a fraction of the touched view, turned by the touch rotation. The peer
 * rebuilds a MotionEvent on its screen and, for single-finger touches, a gesture an accessibility
 * service can dispatch.
 */
public final class TouchEventCodec {
    public static final String KEY_TYPE = "t";
    public static final String TYPE_TOUCH = "touch";
    private static final long MAX_GESTURE_DURATION_MS = 60_000L;

    private TouchEventCodec() {
    }

    /**
     * Null when the view has no size yet.
     */
    public static JSONObject encode(View view, MotionEvent event, int rotationDegrees) throws JSONException {
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        JSONObject touch = new JSONObject();
        touch.put(KEY_TYPE, TYPE_TOUCH);
        touch.put("action", event.getActionMasked());
        touch.put("index", event.getActionIndex());
        touch.put("downTime", event.getDownTime());
        touch.put("eventTime", event.getEventTime());
        touch.put("width", width);
        touch.put("height", height);
        JSONArray pointers = new JSONArray();
        for (int i = 0; i < event.getPointerCount(); i++) {
            float[] point = rotate(event.getX(i) / width, event.getY(i) / height, rotationDegrees);
            JSONObject pointer = new JSONObject();
            pointer.put("id", event.getPointerId(i));
            pointer.put("x", (double) point[0]);
            pointer.put("y", (double) point[1]);
            pointers.put(pointer);
        }
        touch.put("pointers", pointers);
        return touch;
    }

    /**
     * Turns a point given as fractions of the view clockwise by a multiple of 90 degrees.
     */
    private static float[] rotate(float x, float y, int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return new float[] {1f - y, x};
            case 180:
                return new float[] {1f - x, 1f - y};
            case 270:
                return new float[] {y, 1f - x};
            default:
                return new float[] {x, y};
        }
    }

    /**
     * The touch as a MotionEvent on this device: scaled to this screen when asked, otherwise at
     * the sender's view size. Null when it holds no pointer.
     */
    public static MotionEvent decode(JSONObject touch, Context context, boolean scaleToScreen) {
        final JSONArray pointers = touch.optJSONArray("pointers");
        if (pointers == null || pointers.length() == 0) {
            return null;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float targetWidth = scaleToScreen ? metrics.widthPixels : touch.optInt("width");
        final float targetHeight = scaleToScreen ? metrics.heightPixels : touch.optInt("height");
        final int count = pointers.length();
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            final JSONObject pointer = pointers.optJSONObject(i);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointer == null ? i : pointer.optInt("id", i);
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointer == null ? 0f : (float) pointer.optDouble("x", 0) * targetWidth;
            coords[i].y = pointer == null ? 0f : (float) pointer.optDouble("y", 0) * targetHeight;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        int action = touch.optInt("action");
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= touch.optInt("index") << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        final long now = SystemClock.uptimeMillis();
        final long downTime = now - Math.max(0, touch.optLong("eventTime") - touch.optLong("downTime"));
        return MotionEvent.obtain(downTime, now, action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Collects one finger's touch from down to up into one gesture stroke.
     */
    public static final class GestureBuilder {
        private final List<float[]> mPoints = new ArrayList<>();
        private long mDownTime;

        /**
         * Returns the gesture when the touch ends with an up, otherwise null.
         */
        public GestureDescription onEvent(MotionEvent event) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return null;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPoints.clear();
                    mDownTime = event.getEventTime();
                    mPoints.add(new float[] {event.getX(), event.getY()});
                    return null;
                case MotionEvent.ACTION_MOVE:
                    if (!mPoints.isEmpty()) {
                        mPoints.add(new float[] {event.getX(), event.getY()});
                    }
                    return null;
                case MotionEvent.ACTION_UP:
                    if (mPoints.isEmpty()) {
                        return null;
                    }
                    mPoints.add(new float[] {event.getX(), event.getY()});
                    final Path path = new Path();
                    path.moveTo(Math.max(0f, mPoints.get(0)[0]), Math.max(0f, mPoints.get(0)[1]));
                    for (int i = 1; i < mPoints.size(); i++) {
                        path.lineTo(Math.max(0f, mPoints.get(i)[0]), Math.max(0f, mPoints.get(i)[1]));
                    }
                    mPoints.clear();
                    final long duration = Math.min(MAX_GESTURE_DURATION_MS,
                            Math.max(1L, event.getEventTime() - mDownTime));
                    return new GestureDescription.Builder()
                            .addStroke(new GestureDescription.StrokeDescription(path, 0, duration))
                            .build();
                default:
                    mPoints.clear();
                    return null;
            }
        }
    }
}
