// Stand-in for the UI toolkit's alert-dialog builder: androidx AlertDialog.Builder. The dialog
// theme may name where the window sits (couiDialogGravity) and a content layout shown when the
// caller sets no view (couiDialogContentLayout, e.g. the loading spinner).
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.support.dialog.R;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private boolean hasView;
    private Boolean canceledOnTouchOutside;
    private AlertDialog dialog;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Builds on the context themed with {@code themeResId}, in the dialog style {@code styleResId}. */
    public COUIAlertDialogBuilder(Context context, int themeResId, int styleResId) {
        super(new ContextThemeWrapper(context, themeResId), styleResId);
    }

    /** Returns the context themed with {@code themeResId}, with {@code styleResId} applied on top. */
    public static Context d0(Context context, int themeResId, int styleResId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeResId);
        wrapper.getTheme().applyStyle(styleResId, true);
        return wrapper;
    }

    /** Sets whether back and outside touches cancel the dialog. */
    public COUIAlertDialogBuilder H(boolean cancelable) {
        setCancelable(cancelable);
        canceledOnTouchOutside = cancelable;
        return this;
    }

    /** Whether the message may scroll; the stand-in's message always scrolls. */
    public COUIAlertDialogBuilder K(boolean scrollable) {
        return this;
    }

    /** Lays the shown dialog's window out again once its content is in place. */
    public void c0() {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().requestLayout();
        }
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        hasView = view != null;
        return super.setView(view);
    }

    @Override
    public AlertDialog.Builder setView(int layoutResId) {
        hasView = layoutResId != 0;
        return super.setView(layoutResId);
    }

    @Override
    public AlertDialog create() {
        AlertDialog created = super.create();
        Context themed = created.getContext();
        TypedValue value = new TypedValue();
        if (!hasView && themed.getTheme().resolveAttribute(R.attr.couiDialogContentLayout, value, true)
                && value.resourceId != 0) {
            created.setView(LayoutInflater.from(themed).inflate(value.resourceId, null));
        }
        Window window = created.getWindow();
        if (window != null && themed.getTheme().resolveAttribute(R.attr.couiDialogGravity, value, true)) {
            window.setGravity(value.data);
        }
        if (canceledOnTouchOutside != null) {
            created.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        dialog = created;
        return created;
    }
}
