/*
 * Masks the middle third of a string and strips every whitespace character, including inner ones.
 */
package com.coloros.sharescreen.common.extensions

private const val DOUBLE = 2
private const val TRIPLE = 3

fun String.anonymize(): String {
    if (this.isNullOrBlank()) {
        return this
    }
    // For length 9 the cut is 3, so indices 3 to 6 become stars: abcdefghi gives abc****hi. Blank
    // strings come back unchanged.
    val length = this.length / TRIPLE
    return buildString {
        for (i in this@anonymize.indices) {
            if (i < length || i > length * DOUBLE) {
                append(this@anonymize[i])
            } else {
                append("*")
            }
        }
    }
}

fun String.trimAll(): String {
    return buildString {
        this@trimAll.forEach {
            if (!it.isWhitespace()) {
                append(it)
            }
        }
    }
}
