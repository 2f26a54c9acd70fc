package numbers

object NumberUtils {

    /**
     * The value, raised to the minimum if below it.
     */
    fun coerceAtLeast(value: Int, minimumValue: Int): Int = value.coerceAtLeast(minimumValue)
}
