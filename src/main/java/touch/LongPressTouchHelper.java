/*
 * Turns touches on a view into repeated calls of one action: a single tap runs it once, and a long
 * press runs it every 100 ms until the finger lifts or the gesture is cancelled. A touch listener
 * installed on the view sends each event to an optional user listener first, then to a gesture
 * detector, whose callbacks post message 1 (run once) or message 2 (run and repeat) to a handler
 * on the main looper. Lifting or cancelling removes any pending message 2, which stops the
 * repetition. release() detaches the listener and clears the handler, after which the helper
 * cannot be used again.
 */
package touch;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

/**
 * LongPressTouchHelper
 * 长按手势实现, 改手势的实现逻辑为点击事件的响应 , 同时 长按时候的持续模拟点击
 */

public class LongPressTouchHelper {

    public View view;

    //处理一次点击事件的响应 , 同时对长按时的连续点击事件处理
    public Handler handler;

    // 点击及长按时执行的操作
    public Runnable longPressAction;

    //额外的 - Touch事件监听, 原始事件会先转发给它
    public View.OnTouchListener userTouchListener;

    //基于GestureDetectorCompat 的 手势实现
    public GestureDetector.OnGestureListener gestureListener;

    public GestureDetectorCompat gestureDetector;


    /**
     * 对长按事件进行处理
     */
    public LongPressTouchHelper(View v, Runnable onLongPress) {
        this.view = v;
        this.longPressAction = onLongPress;
        // Uses the main looper, so the action always runs on the UI thread whatever thread creates
        // the helper.
        handler = new LongPressHandler(Looper.getMainLooper());
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // 长按 - 外加持续发送的消息通知
                handler.sendEmptyMessage(2);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handler.sendEmptyMessage(1);
                return true;
            }
        };
        gestureDetector = new GestureDetectorCompat(view.getContext(), gestureListener);
        setUpTouchListener();
    }

    /**
     * The user listener's return value is ignored, and this method returns true for every event,
     * so the view's own touch handling never receives them.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (userTouchListener != null) {
            userTouchListener.onTouch(view, event);
        }
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Removes the queued repeat, which ends a long-press repetition; a pending single-tap
            // message 1 is not affected.
            handler.removeMessages(2);
        }
        return true;
    }

    /**
     * 释放资源并移除监听
     */
    public void release() {
        // Drops every pending tap and repeat message before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (view != null) {
            view.setOnTouchListener(null);
            view.removeCallbacks(longPressAction);
            view = null;
        }
        longPressAction = null;
        userTouchListener = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setUpTouchListener() {
        view.setOnTouchListener((view, motionEvent) -> handleTouch(view, motionEvent));
    }

    /**
     * set user touch listener
     *
     * @param listener
     */
    public void setUserTouchListener(View.OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    /**
     * 继承Handler
     * LongPressHandler 针对长 - 按住手势动作的处理 - 过程 - 模拟点击事件的动作
     */
    public class LongPressHandler extends Handler {

        public LongPressHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 runs the action once without checking whether the view is enabled; message
            // 2 runs it only while the view is enabled and queues itself again after a 100 ms
            // delay.
            switch (msg.what) {
                case 1:
                    longPressAction.run();
                    break;
                case 2:
                    if (view.isEnabled()){
                        longPressAction.run();
                        // After release() has set handler to null, this check stops a repeat that
                        // is running from queueing another one.
                        if (handler == this) {
                            sendEmptyMessageDelayed(2, 100);
                        }
                    }
                    break;
            }

        }
    }
}
