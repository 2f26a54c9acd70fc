/*
 * Fans each incoming video frame out to a list of target sinks and records the frame count and the
 * latest buffer size. It also reports the first delivered frame to an optional benchmark. Targets
 * are managed through setTarget, addTarget, removeTarget and clearTargets, which share this
 * object's lock with onFrame and setMirror, so list changes never interleave with delivery. A
 * mirror flag is kept and pushed to every recognised renderer type, both when it changes and when
 * a target is attached, so late-added renderers match. Frames arriving while the list is empty are
 * dropped and counted.
 */
package com.oplus.ortc.engine.video;

import app.benchmark.RoomBenchmark;

import com.oplus.ortc.Logging;
import com.oplus.ortc.SurfaceViewRenderer;
import com.oplus.ortc.TextureRendererBase;
import com.oplus.ortc.TextureViewRenderer;
import com.oplus.ortc.VideoFrame;
import com.oplus.ortc.VideoSink;

import java.util.ArrayList;
import java.util.List;

public class VideoSinkProxy implements VideoSink {
    public static final String TAG = "VideoSinkProxy";

    /**
     * The drop counter starts at 0 and is read before it is incremented, so warnings go out on
     * drops 1, 251, 501 and so on.
     */
    public static final int LOG_INTERVAL_FOR_DROPPING_FRAME = 250;
    public List<VideoSink> mTargetVideoSinks;
    public RoomBenchmark mBenchMark;
    public String mConsumerId;
    /**
     * Counts only frames handed to at least one target; while it is zero, the next delivered frame
     * triggers the first-frame benchmark event.
     */
    public int mFramesCount;
    public int mVideoWidth;
    public int mVideoHeight;
    public boolean mMirrorState;
    /**
     * Never reset, so the logging cadence carries over gaps between target changes.
     */
    private int mDroppedFramesCount;

    public VideoSinkProxy() {
        mTargetVideoSinks = new ArrayList<>();
        mBenchMark = null;
        mConsumerId = null;
        mFramesCount = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mMirrorState = false;
    }

    public VideoSinkProxy(VideoSink target) {
        mTargetVideoSinks = new ArrayList<>();
        mBenchMark = null;
        mConsumerId = null;
        mFramesCount = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mMirrorState = false;
        mTargetVideoSinks.add(target);
    }

    /**
     * A null benchmark turns off first-frame reporting; the consumer id is only passed to the
     * benchmark and written to logs.
     */
    public void setBenchMark(RoomBenchmark benchMark, String consumerId) {
        mBenchMark = benchMark;
        mConsumerId = consumerId;
    }

    /**
     * Set single target.
     * Notice: Target set here will replace all of the targets which has been added.
     */
    public synchronized boolean setTarget(VideoSink target) {
        if (target == null) {
            Logging.w(TAG, "setTarget failed, target is null");
            return false;
        }

        // Cleared before the type check, so the list ends with exactly this one target even when
        // its type is unknown.
        mTargetVideoSinks.clear();

        // A sink of an unrecognised type is still accepted, only without the mirror state applied.
        if (target instanceof TextureViewRenderer) {
            ((TextureViewRenderer) target).setMirror(mMirrorState);
        } else if (target instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) target).setMirror(mMirrorState);
        } else if (target instanceof TextureRendererBase) {
            ((TextureRendererBase) target).setMirror(mMirrorState);
        } else {
            Logging.w(TAG, "setTarget with unknown video sink type.");
        }
        return mTargetVideoSinks.add(target);
    }

    /**
     * Add target.
     * Notice: Target add here will increase the size of target list.
     */
    public synchronized boolean addTarget(VideoSink target) {
        if (target == null) {
            Logging.w(TAG, "addTarget abort, because target is null");
            return false;
        }

        // contains uses equals, so a second add of the same sink is refused and each sink gets
        // every frame once.
        if (mTargetVideoSinks.contains(target)) {
            Logging.w(TAG, "addTarget abort, the target already added");
            return false;
        }

        if (target instanceof TextureViewRenderer) {
            ((TextureViewRenderer) target).setMirror(mMirrorState);
        } else if (target instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) target).setMirror(mMirrorState);
        } else if (target instanceof TextureRendererBase) {
            ((TextureRendererBase) target).setMirror(mMirrorState);
        } else {
            Logging.w(TAG, "addTarget with unknown video sink type.");
        }
        return mTargetVideoSinks.add(target);
    }

    public synchronized boolean removeTarget(VideoSink target) {
        if (target == null) {
            Logging.w(TAG, "removeTarget abort, because target is null");
            return false;
        }

        // Checked first only so that a missing target produces a warning before returning false.
        if (!mTargetVideoSinks.contains(target)) {
            Logging.w(TAG, "removeTarget abort, cannot find the target");
            return false;
        }

        return mTargetVideoSinks.remove(target);
    }

    public synchronized boolean clearTargets() {
        mTargetVideoSinks.clear();
        return true;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (mTargetVideoSinks.isEmpty()) {
            // No target is waiting for frames: drop the frame, logging only periodically.
            if (mDroppedFramesCount++ % LOG_INTERVAL_FOR_DROPPING_FRAME == 0 && mFramesCount > 0) {
                Logging.w(TAG, "Drop frame in proxy because targetVideoSinks is empty. consumerId:" + mConsumerId +
                    ", frameCount:" + mFramesCount);
            }
            return;
        }

        // Tested before the increment, so the event fires once for the first delivered frame; a
        // benchmark set after that point never receives it.
        if (mFramesCount == 0 && mBenchMark != null) {
            mBenchMark.onConsumerEvent(RoomBenchmark.BenchmarkEvent.FIRST_VIDEO_CONSUMER_FRAME, mConsumerId);
        }

        mFramesCount++;
        // Size comes from the unrotated buffer, so a 640x480 buffer carrying a 90 degree rotation
        // is still recorded as 640 by 480.
        mVideoWidth = frame.getBuffer().getWidth();
        mVideoHeight = frame.getBuffer().getHeight();

        for (VideoSink sink : mTargetVideoSinks) {
            // The list field is public, so entries can bypass the null checks in the setters.
            if (sink != null) {
                sink.onFrame(frame);
            }
        }
    }

    public synchronized void setMirror(boolean mirror) {
        // Stored before the loop so targets attached later pick up the same state.
        mMirrorState = mirror;
        for(VideoSink sink : mTargetVideoSinks) {
            if (sink instanceof TextureViewRenderer) {
                ((TextureViewRenderer) sink).setMirror(mirror);
            } else if (sink instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) sink).setMirror(mirror);
            } else if (sink instanceof TextureRendererBase) {
                ((TextureRendererBase) sink).setMirror(mMirrorState);
            } else {
                Logging.w(TAG, "setMirror with unknown video sink type.");
            }
        }
    }

    public boolean getMirrorState() {
        return mMirrorState;
    }

    public int getFramesCount() {
        return mFramesCount;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }
}
