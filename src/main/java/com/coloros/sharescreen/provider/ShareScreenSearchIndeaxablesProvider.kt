/*
 * Supplies settings search with two cursors: one lists entries to hide, the other holds one raw
 * entry for the screen-sharing settings page. The hidden-key cursor has a row for
 * "wireless_screen_sharing", marked enable or disable by whether the settings action resolves in
 * this package. After it comes one row per key from a string array, each marked disable. The
 * raw-data cursor holds a single row with titles, keywords, target activity class, icon, intent
 * action, package and key. Both queries return null when the provider has no context, and each
 * reuses one row array sized to the cursor's column count.
 */
package com.coloros.sharescreen.provider

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor

import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider

import h5.a_2

class ShareScreenSearchIndeaxablesProvider : OplusSearchIndexablesProvider() {

    companion object {
        private const val TAG: String = "ShareScreenSearchIndeaxablesProvider"

        private fun formatScreenTitleString(ctx: Context, vararg resId: Int): String {
            // Resolves each resource id and joins the strings with semicolons, e.g. two ids whose
            // strings are "A" and "B" give "A;B".
            return resId.joinToString(";") { ctx.getString(it) }
        }

        /**
         * Format state
         */
        private fun formatEnabledState(text: String, enable: Boolean): String {
            // For example ("key", true) gives "key;enable" and ("key", false) gives "key;disable".
            return "$text;${if (enable) "enable" else "disable"}"
        }

        /** Whether ScreenShare settings Activity intent is resolvable */
        private fun isSettingsIntentResolvable(context: Context): Boolean {
            return IntentUtils.isActivitySupportedInPackage(context, context.packageName,
                    "coloros.intent.action.SHARE_SCREEN_SETTINGS_PREFERENCES")
        }
    }

    override fun queryNonIndexableKeys(projection: Array<out String>?): Cursor? {
        LogUtil.debug(TAG, "queryNonIndexableKeys")
        val context: Context = context ?: run {
            LogUtil.debug(TAG, "queryRawData: context == null")
            return null
        }
        val cursor = MatrixCursor(a_2.d)
        // Sized to the cursor's column count because MatrixCursor.addRow rejects arrays of any
        // other length.
        val ref = arrayOfNulls<Any>(cursor.columnCount)
        addShareScreenNonIndexableKeys(context, cursor, ref)
        return cursor
    }

    override fun d(projection: Array<out String>?): Cursor? {
        return null
    }


    override fun queryRawData(projection: Array<out String>?): Cursor? {
        val context: Context = context ?: run {
            LogUtil.debug(TAG, "queryRawData: context == null")
            return null
        }
        val cursor = MatrixCursor(a_2.b)
        val ref = arrayOfNulls<Any>(cursor.columnCount)
        addShareScreenRawData(context, cursor, ref)
        return cursor
    }

    /**
     * 非可索引的key，将该key对应的搜索词条进行移除。
     */
    private fun addShareScreenNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        ref: Array<Any?>
    ) {
        ref[0] = formatEnabledState("wireless_screen_sharing", isSettingsIntentResolvable(context))
        cursor.addRow(ref)


        val settingKeys =
            context.resources.getStringArray(R.array.share_screen_setting_non_indexable_keys_search)
        // The same array is reused for every row and only index 0 changes, so each row carries a
        // single key such as "x;disable".
        settingKeys.toList().forEach {
            ref[0] = formatEnabledState(it, false)
            cursor.addRow(ref)
        }
        LogUtil.debug(TAG, "addShareScreenNonIndexableKey")

    }

    // Fills one raw data row by column index
    private fun addShareScreenRawData(context: Context, cursor: MatrixCursor, ref: Array<Any?>) {
        val keywordsText = formatScreenTitleString(
                context, R.string.sharescreen, R.string.app_name)
        // Indexes 2 and 3 are never set here and stay null from arrayOfNulls; index 4 is set to
        // null explicitly.
        ref[0] = 0
        ref[1] = context.getString(R.string.app_name)
        ref[4] = null
        ref[6] = keywordsText
        ref[7] = ShareScreenMainActivity::class.java.getName()
        ref[8] = R.drawable.sharescreen
        ref[9] = "coloros.intent.action.SHARE_SCREEN_SETTINGS_PREFERENCES"
        ref[10] = context.packageName
        ref[11] = ShareScreenMainActivity::class.java.getName()
        ref[12] = "wireless_screen_sharing"
        ref[13] = -1
        // Only one list is passed, so this just joins the keywords with commas, e.g. ["a", "b"]
        // gives "a,b".
        val joinString = joinLists(context.resources.getStringArray(R.array.share_screen_search_keywords).toList())
        ref[5] = joinString
        cursor.addRow(ref)

        LogUtil.debug(TAG, "addShareScreenRawData")
    }

    /**
     * Join lists
     */
    internal fun joinLists(vararg lists: List<String>): String {
        // Flattens all lists in order and joins with commas; with no lists or only empty ones the
        // result is an empty string.
        return lists.flatMap { it }.joinToString(",")
    }

    override fun onCreate(): Boolean {
        LogUtil.debug(TAG, "ShareScreenSearchIndeaxablesProvider.onCreate")
        // Returning true reports a successful start; no setup is done here.
        return true
    }
}
