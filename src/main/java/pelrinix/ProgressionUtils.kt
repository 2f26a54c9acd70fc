/*
 * Computes the last value actually reached by an integer progression, using a non-negative modulo
 * so that negative operands give correct remainders.
 */
package pelrinix

/** Calculate the last element of progression. */
@PublishedApi
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    return when {
        // Example: start 1, end 9, step 3 gives getDifferenceModulo(9,1,3) = mod(0-1,3) = 2, so
        // the last value is 7; when start is already past end, end itself is returned.
        step > 0 -> if (start >= end) end else end - getDifferenceModulo(end, start, step)
        step < 0 -> if (start <= end) end else end + getDifferenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}

/** Calculate the last element of progression. */
@PublishedApi
internal fun getProgressionLastElement(start: Long, end: Long, step: Long): Long {
    return when {
        step > 0 -> if (start >= end) end else end - getDifferenceModulo(end, start, step)
        step < 0 -> if (start <= end) end else end + getDifferenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}

fun getDifferenceModulo(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}

fun getDifferenceModulo(a: Long, b: Long, c: Long): Long {
    return mod(mod(a, c) - mod(b, c), c)
}

fun mod(a: Int, b: Int): Int {
    val mod = a % b
    // Example: -1 % 3 is -1, which is shifted to 2.
    return if (mod < 0) mod + b else mod
}

fun mod(a: Long, b: Long): Long {
    val mod = a % b
    return if (mod < 0) mod + b else mod
}
