package com.oplus.ortc.engine.view.whiteboard;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.oplus.ortc.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

import room.MessageHandler;
import room.SignalConnectImpl;

/**
 * A whiteboard laid over a video view. Once set up with the room it shows the text boxes other
 * peers put on the board, each as a movable text box.
 */
public class WhiteBoardContainer extends FrameLayout implements MessageHandler.WhiteBoardListener {
    private static final String TAG = "WhiteBoardContainer";

    public enum OperationMode {
        DRAW,
        MOVE,
    }

    public enum DrawingShape {
        PEN,
        TEXT,
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final WhiteBoardDataManage mDataManage = new WhiteBoardDataManage();

    public WhiteBoardContainer(Context context) {
        super(context);
    }

    public WhiteBoardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the room's whiteboard data from now on. A board laid over a renderer only shows
     * what others draw; otherwise this user may edit it too.
     */
    public void initWhiteBoardView(SignalConnectImpl room, boolean is4Renderer) {
        mDataManage.setDrawable(!is4Renderer);
        int[] location = new int[2];
        getLocationOnScreen(location);
        mDataManage.setOffset(location[0], location[1]);
        room.setWhiteBoardListener(this);
    }

    /**
     * Data carries "texts": [{text, left, top, right, bottom}], in board coordinates.
     */
    @Override
    public void onWhiteBoardDataReceived(JSONObject data) {
        JSONArray texts = data.optJSONArray("texts");
        if (texts == null) {
            Logging.w(TAG, "whiteboard data without texts");
            return;
        }
        mMainHandler.post(() -> showTexts(texts));
    }

    private void showTexts(JSONArray texts) {
        removeAllViews();
        mDataManage.getEditTextList().clear();
        for (int i = 0; i < texts.length(); i++) {
            JSONObject item = texts.optJSONObject(i);
            if (item == null) {
                continue;
            }
            WhiteBoardDataManage.EditTextData textData = new WhiteBoardDataManage.EditTextData();
            textData.text = item.optString("text");
            textData.rect = new RectF((float) item.optDouble("left", 0), (float) item.optDouble("top", 0),
                    (float) item.optDouble("right", 0), (float) item.optDouble("bottom", 0));
            mDataManage.getEditTextList().add(textData);

            MovableRelativeLayout textBox = new MovableRelativeLayout(getContext());
            textBox.setWhiteBoardDataManage(mDataManage);
            textBox.addEditText();
            textBox.setTextOrderInTexts(mDataManage.getEditTextList().size() - 1);
            textBox.setTextOrderInTotal(i);
            textBox.mEditText.setText(textData.text);
            textBox.setTranslationX(textData.rect.left);
            textBox.setTranslationY(textData.rect.top);
            addView(textBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
