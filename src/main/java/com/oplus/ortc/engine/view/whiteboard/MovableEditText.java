/*
 * A whiteboard text field that writes its text and its on-screen size back into the shared data
 * manager's edit text entry at index mTextOrderInTexts, then flags the board for JSON repackaging.
 * On touch down it stops the parent from intercepting. Once the finger moves beyond the touch slop
 * it releases the parent, so small movements edit the text and larger ones let
 * MovableRelativeLayout drag it. onTouchEvent decides from the manager's mode, drawing shape,
 * order map and last selected region whether the touch belongs to this text. The manager and both
 * orders must be set before layout or touch, since these callbacks use them.
 */
package com.oplus.ortc.engine.view.whiteboard;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatEditText;

public class MovableEditText extends AppCompatEditText {

    /**
     * Raw screen coordinates at ACTION_DOWN, used to measure how far the finger has moved since.
     */
    public int mTouchDownX = 0;
    public int mTouchDownY = 0;
    /**
     * The total order is compared with the manager's order map; the order within texts indexes the
     * edit text list.
     */
    public int mTextOrderInTotal = 0;
    public int mTextOrderInTexts = 0;

    public WhiteBoardDataManage mWhiteBoardDataManage = null;

    public MovableEditText(Context context) {
        super(context);
    }

    public MovableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextOrderInTexts(int textOrderInTexts) {
        mTextOrderInTexts = textOrderInTexts;
    }

    public void setTextOrderInTotal(int totalOrder) {
        mTextOrderInTotal = totalOrder;
    }

    public void setWhiteBoardDataManage(WhiteBoardDataManage whiteBoardDataManage) {
        mWhiteBoardDataManage = whiteBoardDataManage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = (int) event.getRawX();
                mTouchDownY = (int) event.getRawY();
                // Keeps the parent from taking the gesture while it may still be a tap or an edit.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - mTouchDownX;
                int dy = (int) event.getRawY() - mTouchDownY;
                // With a slop of 8 px, a 10 px move on either axis releases the parent, whose
                // onInterceptTouchEvent then claims the following events for the drag.
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed caret anywhere is moved to the end so typing always appends; a ranged
        // selection is kept.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        int measureHeight = getHeight();
        int measureWidth = getWidth();

        // Size is zero before the first layout; returning here avoids writing an empty rect and
        // avoids using the manager before it is set.
        if (measureHeight == 0 || measureWidth == 0) {
            return;
        }

        // The current size may lag the text edit; onSizeChanged writes the settled size
        // afterwards.
        mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).text = text.toString();

        mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect
                .right = mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.left + measureWidth;

        mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect
                .bottom = mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.top + measureHeight;

        mWhiteBoardDataManage.setNeedPackageJSON(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout is skipped, as in onTextChanged. Later size changes, such as a
        // wrap-content box growing or shrinking after an edit, are written to the stored rect.
        if (oldw == 0 || oldh == 0) {
            return;
        }

        mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect
                .right = mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.left + w;

        mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect
                .bottom = mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.top + h;

        mWhiteBoardDataManage.setNeedPackageJSON(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        // Returning false leaves the touch unconsumed while the board is not drawable.
        if (!mWhiteBoardDataManage.isDrawable()) {
            return false;
        }

        // In draw mode with any shape other than text, the touch goes to drawing, not to this
        // field.
        if (mWhiteBoardDataManage.getOperationMode().equals(WhiteBoardContainer.OperationMode.DRAW)
                && !mWhiteBoardDataManage.getDrawingShape().equals(WhiteBoardContainer.DrawingShape.TEXT)) {
            return false;
        } else if (mWhiteBoardDataManage.getOrderMap().get(event.getEventTime()) != null
                && mTextOrderInTotal < mWhiteBoardDataManage.getOrderMap().get(event.getEventTime())) {
            return false;
        } else {
            float offsetX = mWhiteBoardDataManage.getOffsetX();
            float offsetY = mWhiteBoardDataManage.getOffsetY();
            float clipX = x - offsetX;
            float clipY = y - offsetY;

            // Raw coordinates minus the board offset are tested against the last selected region;
            // a touch outside it clears that region and gives focus to this text.
            if (mWhiteBoardDataManage.getLastSelectedRegion().contains(clipX, clipY)) {
                return false;
            } else {
                mWhiteBoardDataManage.setLastSelectedRegion(new RectF());
                mWhiteBoardDataManage.setFocusTextIndex(mTextOrderInTotal);
            }
        }

        return super.onTouchEvent(event);
    }
}
