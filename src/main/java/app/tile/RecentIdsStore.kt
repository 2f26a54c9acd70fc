/*
 * Keeps up to ten recent ids as a string set in private SharedPreferences.
 */
package app.tile

import android.content.Context
import android.content.SharedPreferences

class RecentIdsStore(context: Context) {

    companion object {
    }

    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("RecentIdsPrefs", Context.MODE_PRIVATE)

    // 添加最近的 id
    fun addRecentId(id: String) {
        // 复制一份，SharedPreferences 返回的集合不能直接修改
        val recentIds = prefs.getStringSet("recent_ids", HashSet())?.toMutableSet() ?: HashSet<String>()

        // ID 数量达到 10 时，移除集合中的第一个元素
        if (recentIds.size >= 10) {
            // A HashSet's iterator order is not insertion order, so the dropped id is arbitrary;
            // re-adding an id already present at ten leaves nine.
            recentIds.remove(recentIds.iterator().next())
        }

        recentIds.add(id)

        prefs.edit().putStringSet("recent_ids", recentIds).apply()
    }

    fun getRecentIds(): Set<String> {
        return prefs.getStringSet("recent_ids", HashSet()) ?: HashSet<String>()
    }
}
