// Stand-in for the UI toolkit's security alert-dialog builder: a COUIAlertDialogBuilder whose
// dialog may add a "don't remind me again" check box and a statement line with a link, and reports
// the pressed button together with the check box state.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.support.dialog.R;

public class COUISecurityAlertDialogBuilder extends COUIAlertDialogBuilder {

    /** Told which button was pressed and whether the check box was ticked. */
    public interface g_2 {
        void a(int which, boolean isChecked);
    }

    /** Told when the link in the statement line is tapped. */
    public interface OnLinkTextClickListener {
        void onLinkClick();
    }

    private boolean checked;
    private boolean hasCheckBox;
    private boolean hasStatement;
    private int statementRes;
    private int linkRes;
    private int negativeTextRes;
    private int positiveTextRes;
    private g_2 buttonListener;
    private OnLinkTextClickListener linkListener;

    public COUISecurityAlertDialogBuilder(Context context) {
        super(context);
    }

    /** Sets whether the check box starts ticked. */
    public COUISecurityAlertDialogBuilder r0(boolean isChecked) {
        checked = isChecked;
        return this;
    }

    /** Sets whether the dialog shows the check box. */
    public COUISecurityAlertDialogBuilder s0(boolean show) {
        hasCheckBox = show;
        return this;
    }

    /** Sets the negative button text. */
    public COUISecurityAlertDialogBuilder t0(int textRes) {
        negativeTextRes = textRes;
        return this;
    }

    /** Sets the listener of the statement link. */
    public COUISecurityAlertDialogBuilder v0(OnLinkTextClickListener listener) {
        linkListener = listener;
        return this;
    }

    /** Sets the listener of both buttons. */
    public COUISecurityAlertDialogBuilder w0(g_2 listener) {
        buttonListener = listener;
        return this;
    }

    /** Sets the positive button text. */
    public COUISecurityAlertDialogBuilder x0(int textRes) {
        positiveTextRes = textRes;
        return this;
    }

    /** Sets whether the dialog shows the statement line. */
    public COUISecurityAlertDialogBuilder y0(boolean show) {
        hasStatement = show;
        return this;
    }

    /** Sets the statement text ({@code textRes} formatted with the link text) and its link text. */
    public COUISecurityAlertDialogBuilder z0(int textRes, int linkTextRes) {
        statementRes = textRes;
        linkRes = linkTextRes;
        return this;
    }

    @Override
    public AlertDialog create() {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        content.setPadding(padding, 0, padding, 0);
        if (hasStatement && statementRes != 0) {
            content.addView(statementView(context));
        }
        CheckBox checkBox = null;
        if (hasCheckBox) {
            checkBox = new CheckBox(context);
            checkBox.setText(R.string.coui_security_alert_dialog_no_reminder);
            checkBox.setChecked(checked);
            content.addView(checkBox);
        }
        if (content.getChildCount() > 0) {
            setView(content);
        }
        final CheckBox box = checkBox;
        DialogInterface.OnClickListener onClick = (dialog, which) -> {
            if (buttonListener != null) {
                buttonListener.a(which, box != null && box.isChecked());
            }
        };
        if (positiveTextRes != 0) {
            setPositiveButton(positiveTextRes, onClick);
        }
        if (negativeTextRes != 0) {
            setNegativeButton(negativeTextRes, onClick);
        }
        return super.create();
    }

    private TextView statementView(Context context) {
        TextView view = new TextView(context);
        String link = linkRes != 0 ? context.getString(linkRes) : "";
        String text = context.getString(statementRes, link);
        SpannableString spannable = new SpannableString(text);
        int start = link.isEmpty() ? -1 : text.indexOf(link);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkListener != null) {
                        linkListener.onLinkClick();
                    }
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
