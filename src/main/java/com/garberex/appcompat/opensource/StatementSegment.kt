/*
 * Holds one piece of statement text with an integer id; equality compares both.
 */
package com.garberex.appcompat.opensource

internal data class StatementSegment(val content: String, val id: Int)
