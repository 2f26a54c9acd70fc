/*
 * Picks the preference to highlight from the launching intent and hands it to the adapter, and
 * carries a "highlight already done" flag across recreation through the saved-state bundle.
 */
package com.coloros.sharescreen.common.base

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import com.coloros.sharescreen.common.view.adapter.ShareScreenHighlightablePreferenceGroupAdapter

/**
 * Settings fragment that scrolls to and briefly highlights the preference whose key the launching
 * intent names in ":settings:fragment_args_key" (from settings search or a voice command). Once
 * done, it is not repeated after recreation.
 */
abstract class ShareScreenSettingsHighlightableFragment : PreferenceFragmentCompat() {

    companion object {
        private const val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
        private const val SAVE_HIGHLIGHTED_KEY = "android:preference_highlighted"
    }

    private var highlightAdapter: ShareScreenHighlightablePreferenceGroupAdapter? = null

    private var preferenceHighlighted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate so the flag is already set by the time onCreateAdapter
        // passes it to the adapter.
        preferenceHighlighted = savedInstanceState?.getBoolean(SAVE_HIGHLIGHTED_KEY) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Once an adapter exists, its isScrolled state is saved. Otherwise the restored flag is
        // saved again, so a highlight done before one recreation stays suppressed after the next.
        outState.putBoolean(SAVE_HIGHLIGHTED_KEY, highlightAdapter?.isScrolled ?: preferenceHighlighted)
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        // The key is null when there is no activity or no such extra, and the adapter receives it
        // unchanged.
        val key = activity?.intent?.getStringExtra(EXTRA_FRAGMENT_ARG_KEY)
        return ShareScreenHighlightablePreferenceGroupAdapter(preferenceScreen, key, preferenceHighlighted)
            .also { highlightAdapter = it }
    }

    override fun onBindPreferences() {
        super.onBindPreferences()
        // Called after the base binding, so listView is already showing this adapter when the
        // scroll is requested.
        highlightAdapter?.scrollToPreference(listView)
    }
}
