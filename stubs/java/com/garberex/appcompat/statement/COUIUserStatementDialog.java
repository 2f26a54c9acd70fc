// Stand-in for the UI toolkit's user statement panel: a COUIBottomSheetDialog showing the app
// icon, title, feature name, intro, statement text, the agreement line and the confirm and exit
// buttons (stubs/res layout coui_user_statement_dialog).
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.support.statement.R;

public class COUIUserStatementDialog extends COUIBottomSheetDialog {

    /** Told which button was pressed: b() for confirm, a() for exit. */
    public interface f_2 {
        void b();

        void a();
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView appNameView;
    private final TextView introView;
    private final TextView messageView;
    private final TextView protocolView;
    private final TextView confirmButton;
    private final TextView exitButton;
    private f_2 listener;

    public COUIUserStatementDialog(Context context) {
        super(context);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.coui_user_statement_dialog, null);
        iconView = content.findViewById(R.id.coui_statement_icon);
        titleView = content.findViewById(R.id.coui_statement_title);
        appNameView = content.findViewById(R.id.coui_statement_app_name);
        introView = content.findViewById(R.id.coui_statement_intro);
        messageView = content.findViewById(R.id.coui_statement_message);
        protocolView = content.findViewById(R.id.coui_statement_protocol);
        confirmButton = content.findViewById(R.id.coui_statement_confirm);
        exitButton = content.findViewById(R.id.coui_statement_exit);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.b();
            }
        });
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        setContentView(content);
    }

    /** Sets the intro under the feature name. */
    public void D4(CharSequence intro) {
        show(introView, intro);
    }

    /** Sets the feature name under the title. */
    public void E4(CharSequence appName) {
        show(appNameView, appName);
    }

    /** Sets the exit button text. */
    public void F4(CharSequence text) {
        exitButton.setText(text);
    }

    /** Sets the confirm button text. */
    public void G4(CharSequence text) {
        confirmButton.setText(text);
    }

    /** Sets the app icon. */
    public void H4(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** Sets the listener of the two buttons. */
    public void I4(f_2 listener) {
        this.listener = listener;
    }

    /** Sets the agreement line above the buttons; its clickable spans respond to taps. */
    public void J4(CharSequence protocol) {
        show(protocolView, protocol);
    }

    /** Sets the statement text; its clickable spans respond to taps. */
    public void K4(CharSequence message) {
        show(messageView, message);
    }

    /** Sets the title. */
    public void L4(CharSequence title) {
        show(titleView, title);
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
