package com.oplus.ortc.engine.view.whiteboard;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one whiteboard shared by its container and its text boxes: the text boxes in
 * order, the mode and shape being drawn, where the board sits on screen, and whether its content
 * changed since it was last packed for sending.
 */
public class WhiteBoardDataManage {

    /**
     * One text box: its text and its bounds on the board.
     */
    public static class EditTextData {
        public String text = "";
        public RectF rect = new RectF();
    }

    private final List<EditTextData> mEditTextList = new ArrayList<>();
    /**
     * For each touch (by its event time), the highest text box order that took it, so boxes under
     * it let the touch pass.
     */
    private final Map<Long, Integer> mOrderMap = new HashMap<>();
    private RectF mLastSelectedRegion = new RectF();
    private int mFocusTextIndex = -1;
    private boolean mNeedPackageJSON;
    private boolean mDrawable = true;
    private WhiteBoardContainer.OperationMode mOperationMode = WhiteBoardContainer.OperationMode.DRAW;
    private WhiteBoardContainer.DrawingShape mDrawingShape = WhiteBoardContainer.DrawingShape.TEXT;
    private String mTextColor = "#FF0000";
    private float mOffsetX;
    private float mOffsetY;

    public List<EditTextData> getEditTextList() { return mEditTextList; }
    public Map<Long, Integer> getOrderMap() { return mOrderMap; }
    public RectF getLastSelectedRegion() { return mLastSelectedRegion; }
    public void setLastSelectedRegion(RectF region) { mLastSelectedRegion = region; }
    public int getFocusTextIndex() { return mFocusTextIndex; }
    public void setFocusTextIndex(int index) { mFocusTextIndex = index; }
    public boolean isNeedPackageJSON() { return mNeedPackageJSON; }
    public void setNeedPackageJSON(boolean need) { mNeedPackageJSON = need; }
    public boolean isDrawable() { return mDrawable; }
    public void setDrawable(boolean drawable) { mDrawable = drawable; }
    public WhiteBoardContainer.OperationMode getOperationMode() { return mOperationMode; }
    public WhiteBoardContainer.DrawingShape getDrawingShape() { return mDrawingShape; }
    public String getTextColor() { return mTextColor; }
    public float getOffsetX() { return mOffsetX; }
    public float getOffsetY() { return mOffsetY; }

    public void setOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }
}
