/*
 * Orders nullable Comparable values, placing null before any non-null value.
 */
package app.util

object NullSafeCompare {

    /**
     * 比较两个可能为null的[Comparable]对象。
     *
     * 它处理以下情况：
     * - 相同引用（包括两个都为null）
     * - 一个对象为null
     * - 非空对象的正常比较
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int = when {
        // Identical references, including two nulls, give 0 without calling compareTo.
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> (a as Comparable<Any>).compareTo(b)
    }

}
