/*
 * A container holding one MovableEditText that drags the text across the whiteboard. It lets
 * ACTION_DOWN reach the child but claims every later event, unless the child has disallowed
 * interception, which MovableEditText does until the finger passes the touch slop. A drag moves
 * the view by translation and shifts the stored rect by the same delta, so saved positions follow
 * what is shown. setWhiteBoardDataManage must come before addEditText, which reads the text
 * colour. addEditText must come before the order setters, which forward the order to the edit
 * text.
 */
package com.oplus.ortc.engine.view.whiteboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oplus.ortc.engine.R;

// Deal with the drag editing of editText.
public class MovableRelativeLayout extends RelativeLayout {

    /**
     * Passed to setTextSize, which treats the value as scaled pixels.
     */
    public static final float WEB_DEFAULT_FONT_SIZE = 13.333333f;
    /**
     * Raw coordinates of the last processed event, so each move applies only the delta since the
     * previous one.
     */
    public int mLastX = 0;
    public int mLastY = 0;

    /**
     * Zero means not read yet; the parent size is fetched on the first move and not refreshed
     * later.
     */
    public int mParentWidth = 0;
    public int mParentHeight = 0;

    public int mTextOrderInTotal = 0;
    public int mTextOrderInTexts = 0;

    public MovableEditText mEditText = null;

    public WhiteBoardDataManage mWhiteBoardDataManage = null;

    public MovableRelativeLayout(Context context) {
        this(context, null);
    }

    public MovableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The attributes are obtained and recycled without reading any value.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MovableRelativeLayout);
        typedArray.recycle();
    }

    public void addEditText() {
        mEditText = new MovableEditText(getContext());
        mEditText.setWhiteBoardDataManage(mWhiteBoardDataManage);
        mEditText.setTypeface(Typeface.SERIF);
        mEditText.setGravity(Gravity.CENTER);
        mEditText.setTextSize(WEB_DEFAULT_FONT_SIZE);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // manager must hold a valid colour.
        mEditText.setTextColor(Color.parseColor(mWhiteBoardDataManage.getTextColor()));
        mEditText.setBackground(null);
        mEditText.setHintTextColor(Color.BLACK);
        mEditText.setHint("write here");
        addView(mEditText);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start point is stored here because after returning false the down goes to the child,
        // so this layout's onTouchEvent may never see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = (int) ev.getRawX();
            mLastY = (int) ev.getRawY();
            return false;
        }

        // Claims every later event, unless the child has disallowed interception.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getRawX();
        float y = event.getRawY();

        if (!mWhiteBoardDataManage.isDrawable()) {
            return false;
        }

        // Any draw mode blocks dragging, including the text shape that the edit text itself still
        // accepts.
        if(WhiteBoardContainer.OperationMode.DRAW == mWhiteBoardDataManage.getOperationMode()) {
            return false;
        } else if (mWhiteBoardDataManage.getOrderMap().containsKey(event.getEventTime())
                && mTextOrderInTotal < mWhiteBoardDataManage.getOrderMap().get(event.getEventTime())) {
            return false;
        } else {
            float offsetX = mWhiteBoardDataManage.getOffsetX();
            float offsetY = mWhiteBoardDataManage.getOffsetY();
            float clipX = x - offsetX;
            float clipY = y - offsetY;

            if (mWhiteBoardDataManage.getLastSelectedRegion().contains(clipX, clipY)) {
                return false;
            } else {
                mWhiteBoardDataManage.setLastSelectedRegion(new RectF());
                mWhiteBoardDataManage.setFocusTextIndex(mTextOrderInTotal);
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - mLastX;
                int dy = (int) event.getRawY() - mLastY;

                if (mParentWidth == 0) {
                    ViewGroup parent = (ViewGroup) getParent();
                    mParentWidth = parent.getWidth();
                    mParentHeight = parent.getHeight();
                }

                // Example: with left 100 and translation -110 the box already lies past the
                // parent's left edge, so a dx of -5 becomes 0 while +5 still moves it; the test
                // runs before the move, so one step can overshoot.
                if((getTranslationX() < -getLeft() && dx < 0)
                    || (getTranslationX() > mParentWidth - getRight() && dx > 0)) {
                    dx = 0;
                }

                if ((getTranslationY() < -getTop() && dy < 0) ||
                    (getTranslationY() > mParentHeight - getBottom() && dy > 0)) {
                    dy = 0;
                }

                // The possibly zeroed deltas are applied to the translation.
                setTranslationX(getTranslationX() + dx);
                setTranslationY(getTranslationY() + dy);

                // Updated after the move so the next delta is measured from here.
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // The rect is shifted by the same clamped delta as the translation, keeping its
                // size unchanged.
                mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.left += dx;
                mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.top += dy;
                mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.right += dx;
                mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).rect.bottom += dy;

                // Moving an empty text does not flag the board for repackaging.
                if (!mWhiteBoardDataManage.getEditTextList().get(mTextOrderInTexts).text.equals("")) {
                    mWhiteBoardDataManage.setNeedPackageJSON(true);
                }

            // ACTION_MOVE falls through to here, which only breaks.
            default:
                break;
        }
        // Consumes every event that gets past the checks above, including non-move actions.
        return true;
    }

    public int getTextOrderInTexts() {
        return mTextOrderInTexts;
    }

    /**
     * Forwards the order to the edit text, which exists only after addEditText has run.
     */
    public void setTextOrderInTexts(int textOrderInTexts) {
        mTextOrderInTexts = textOrderInTexts;
        mEditText.setTextOrderInTexts(textOrderInTexts);
    }

    public int getTextOrderInTotal() {
        return mTextOrderInTotal;
    }

    public void setTextOrderInTotal(int totalOrder) {
        mTextOrderInTotal = totalOrder;
        mEditText.setTextOrderInTotal(totalOrder);
    }

    public void setWhiteBoardDataManage(WhiteBoardDataManage whiteBoardDataManage) {
        mWhiteBoardDataManage = whiteBoardDataManage;
    }

}
