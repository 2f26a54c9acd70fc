/*
 * Collects options for a loading dialog with an animated spinner, optional tips text, a title and
 * a cancel button, then builds and shows it. show() creates the COUIAlertDialogBuilder only on its
 * first call, choosing a rotating theme when none is set; later calls reuse that builder, so later
 * changes to the title, theme, negative button or cancelable have no effect. After the dialog is
 * shown, bindViews finds and fills the spinner and tips views. The show and dismiss listeners
 * start and cancel the animation before calling the user's listeners.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.anim.EffectiveAnimationView;
import com.support.dialog.R;

import text.FontSizeUtils;

public class LoadingDialogBuilder {
    public COUIAlertDialogBuilder builder;
    public EffectiveAnimationView animationView;
    public String title;
    public String tipsText;
    public TextView tipsView;
    public Context context;

    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnDismissListener dismissListener;
    public int repeatCount = -1;
    /**
     * A value of -1 means no raw resource; bindViews throws if both rawResource and fileName are
     * set.
     */
    public int rawResource = -1;
    public String fileName = null;
    public int theme = 0;
    public boolean cancelable = false;
    /**
     * Spinner width and height in pixels, read from the loading-height dimension in the
     * constructor and applied only when there is no negative button.
     */
    public int loadingSize;

    public LoadingDialogBuilder(Context context) {
        this(context,null);
    }

    public LoadingDialogBuilder(Context context, String tipText) {
        this.context = context;

        this.tipsText = tipText;
        this.loadingSize = context.getResources().getDimensionPixelSize(R.dimen.coui_spinner_loading_height);
    }

    public final boolean hasNegativeText(){
        return this.negativeText != null;
    }
    /**
     * Makes the view a square with sides of loadingSize; the view must already have layout params.
     */
    public LoadingDialogBuilder setSpinnerSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = params.height = this.loadingSize;
        view.setLayoutParams(params);
        return this;
    }

    public LoadingDialogBuilder setTitleRes(int resId) {
        return setTitle(this.context.getString(resId));
    }

    public LoadingDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Must run after dialog.show(), since the progress and tips views are looked up in the decor
     * view and exist only once show has set up the dialog's content.
     */
    public final void bindViews(AlertDialog dialog) {
        View contentView = dialog.getWindow().getDecorView();
        animationView = contentView.findViewById(R.id.progress);
        tipsView = contentView.findViewById(R.id.progress_tips);
        if (tipsText != null) {
            tipsView.setText(tipsText);
            FontSizeUtils.adaptFontSize(tipsView, 4);
        }

        if (animationView != null) {
            // Setting both sources throws here, after the dialog is already on screen; with
            // neither set, no animation is assigned here.
            if (rawResource != -1 && fileName != null) {
                throw new IllegalArgumentException("mRawResource and mFileName cannot be used at the same time. Please use only one at once.");
            }
            if (rawResource != -1) {
                animationView.setAnimation(rawResource);
                if (!hasNegativeText()) {
                    setSpinnerSize(animationView);
                }
            } else if (fileName != null) {
                animationView.setAnimation(fileName);
                if (!hasNegativeText()) {
                    setSpinnerSize(animationView);
                }
            }
        }

    }

    public AlertDialog show() {
        // The builder is made only once. When theme is 0 it is chosen by whether negativeText
        // exists; for example, a negative text with theme 0 gives
        // COUIAlertDialog_Rotating_Cancelable. A non-zero theme is kept as given.
        if (builder == null) {
            if(this.theme == 0){
                if (negativeText == null) {
                    theme = R.style.COUIAlertDialog_Rotating;
                } else {
                    theme = R.style.COUIAlertDialog_Rotating_Cancelable;
                }
            }
            builder = new COUIAlertDialogBuilder(context, theme);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            if (title != null) {
                builder.setTitle(title);
            }

            builder.H(cancelable);
        }
        // Each call creates a new dialog whose listeners read the current animationView,
        // repeatCount and user listeners when they fire.
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                animationView.setRepeatCount(repeatCount);
                animationView.playAnimation();
                if (showListener != null) {
                    showListener.onShow(dialog2);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog2) {
                animationView.cancelAnimation();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog2);
                }
            }
        });
        dialog.show();

        builder.c0();
        bindViews(dialog);

        return dialog;
    }

    public LoadingDialogBuilder setDismissListener(DialogInterface.OnDismissListener onDismissListener){
        this.dismissListener = onDismissListener;
        return this;
    }

}
