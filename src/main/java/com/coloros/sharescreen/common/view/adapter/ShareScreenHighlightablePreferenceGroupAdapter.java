/*
 * Highlights one preference row chosen by key. scrollToPreference finds the key's adapter
 * position, scrolls the list there, stores it in highlightedPosition and notifies that item. The
 * rebind reaches updateHighlight, which highlights the matching row's view and posts a reset one
 * second later that clears the position and unhighlights the view. Once set, the scrolled and
 * highlighted flags keep the scroll and the highlight from repeating.
 */
package com.coloros.sharescreen.common.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.sharescreen.common.R;
import com.garberex.appcompat.preference.ListSelectedItemLayout;

@SuppressLint("RestrictedApi")
public class ShareScreenHighlightablePreferenceGroupAdapter extends PreferenceGroupAdapter {

    public final Context context;
    public final String preferenceKey;
    /**
     * When true, scrollToPreference returns at once; it is set after the scroll to the keyed row
     * has run.
     */
    public boolean scrolled;
    /**
     * Set by the first highlight call and not cleared anywhere in this class, so later calls only
     * tag the view.
     */
    public boolean highlighted;
    /**
     * Adapter position to highlight on bind, or -1 for none.
     */
    public int highlightedPosition;

    public ShareScreenHighlightablePreferenceGroupAdapter(final PreferenceGroup preferenceGroup, final String key, final boolean scrolled) {
        super(preferenceGroup);
        this.highlightedPosition = -1;
        this.preferenceKey = key;
        this.scrolled = scrolled;
        context = preferenceGroup.getContext();
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
    }

    /**
     * Runs from the delayed post. Clearing the position first stops later rebinds of that row from
     * highlighting it again.
     */
    private void resetHighlight(final View view) {
        this.highlightedPosition = -1;
        this.unhighlight(view, true);
    }

    public final void highlight(final View view, final boolean b) {
        // The tag is set even when a highlight already ran, so updateHighlight can later recognise
        // this recycled view and unhighlight it.
        view.setTag(R.id.preference_highlighted, true);
        if (highlighted) {
            return;
        }
        highlighted = true;
        if (view instanceof ListSelectedItemLayout) {
            ((ListSelectedItemLayout) view).d();
        }
        this.highlightAfterDelay(view);
    }

    public final void unhighlight(final View view, final boolean b) {
        if (view instanceof ListSelectedItemLayout) {
            ((ListSelectedItemLayout) view).f();
        }
    }

    public void scrollToPreference(final RecyclerView recyclerView) {
        if (scrolled || recyclerView == null || TextUtils.isEmpty((CharSequence) preferenceKey)) {
            return;
        }
        // A negative position means no preference with this key is in the adapter, and scrolled
        // stays false.
        final int preferenceAdapterPosition = this.getPreferenceAdapterPosition(this.preferenceKey);
        if (preferenceAdapterPosition < 0) {
            return;
        }
        final Preference item = this.getItem(preferenceAdapterPosition);
        // For a category at position 5, the list scrolls to 4 and returns without setting scrolled
        // or highlightedPosition, so a later call runs again; a category at position 0 takes the
        // normal path below.
        if (item != null && item instanceof PreferenceCategory && preferenceAdapterPosition > 0) {
            recyclerView.scrollToPosition(preferenceAdapterPosition - 1);
            return;
        }
        recyclerView.scrollToPosition(preferenceAdapterPosition);
        scrolled = true;
        this.highlightedPosition = preferenceAdapterPosition;
        // Rebinding the row goes through onBindViewHolder to updateHighlight, which starts the
        // highlight.
        this.notifyItemChanged(preferenceAdapterPosition);
    }

    public void updateHighlight(final PreferenceViewHolder preferenceViewHolder, final int n) {
        final View itemView = preferenceViewHolder.itemView;
        if (n == highlightedPosition) {
            this.highlight(itemView, !highlighted);
        } else if (Boolean.TRUE.equals(itemView.getTag(R.id.preference_highlighted))) {
            this.unhighlight(itemView, false);
        }
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder preferenceViewHolder, final int n) {
        // The base bind runs first so the highlight state is applied to the freshly bound view.
        super.onBindViewHolder(preferenceViewHolder, n);
        this.updateHighlight(preferenceViewHolder, n);
    }

    public boolean isScrolled() {
        return scrolled;
    }

    public void highlightAfterDelay(final View view) {
        view.postDelayed(() -> this.resetHighlight(view), 1000L);
    }

}
