/*
 * Base for preference screens: it inflates preferencesResId, runs the subclass init hooks once the
 * view exists, and adjusts the list for split screen. It also acts as a CoroutineScope backed by
 * MainScope, whose jobs run on the main thread and are cancelled in onDestroy.
 */
package com.coloros.sharescreen.common.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseCOUIPreferenceFragment : ShareScreenSettingsHighlightableFragment(),CoroutineScope {

    private val coroutineScope:CoroutineScope = MainScope()

    abstract val preferencesResId: Int

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(preferencesResId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The subclass hooks run in this order before super.onViewCreated, so views exist when
        // data and events are set up.
        initView(view)
        initData()
        initEvents()
        configureParentChildHierarchy()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        val recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // Only the vertical scrollbar is hidden; the rest of the list comes from the parent.
        recyclerView?.isVerticalScrollBarEnabled = false
        return recyclerView
    }

    fun configureParentChildHierarchy() {
        if (ScreenSizeUtils.isInSplitScreen(activity as Activity)) {
            (listView as COUIPercentWidthRecyclerView).setIsParentChildHierarchy(true)
        }
    }

    protected abstract fun initData()

    protected abstract fun initView(view:View)

    protected abstract fun initEvents()

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched on this fragment's scope.
        cancel()
    }

}
