@file:JvmName("DefaultValueKt")

package com.heytap.common.util

/** "" for null. */
fun String?.default(): String = this ?: ""

/** 0 for null. */
fun Int?.default(): Int = this ?: 0

/** 0 for null. */
fun Long?.default(): Long = this ?: 0L

/** false for null. */
fun Boolean?.default(): Boolean = this ?: false

/** Now, in epoch milliseconds. */
fun timeMillis(): Long = TimeMachine.currentTimeMillis()
