// Stand-in for the UI toolkit's preference row: androidx Preference with an "assignment" text
// shown at the row's end (the view with id assignment, by default a widget TextView).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.support.preference.R;

public class COUIPreference extends Preference {
    private CharSequence assignment;
    private int assignmentColor;

    public COUIPreference(Context context) {
        super(context);
        useAssignmentWidget();
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        useAssignmentWidget();
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useAssignmentWidget();
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        useAssignmentWidget();
    }

    private void useAssignmentWidget() {
        if (getWidgetLayoutResource() == 0) {
            setWidgetLayoutResource(R.layout.coui_preference_widget_assignment);
        }
    }

    /** Sets the text shown at the row's end. */
    public void f(CharSequence text) {
        if (!TextUtils.equals(assignment, text)) {
            assignment = text;
            notifyChanged();
        }
    }

    /** Sets the colour of the text shown at the row's end. */
    public void g(int color) {
        if (assignmentColor != color) {
            assignmentColor = color;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(R.id.assignment);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(assignment);
            if (assignmentColor != 0) {
                text.setTextColor(assignmentColor);
            }
            text.setVisibility(TextUtils.isEmpty(assignment) ? View.GONE : View.VISIBLE);
        }
    }
}
