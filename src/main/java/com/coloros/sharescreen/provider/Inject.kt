/*
 * Declares a marker annotation kept at runtime so reflection can read it.
 */
package com.coloros.sharescreen.provider

@Retention(AnnotationRetention.RUNTIME)
annotation class Inject {
}
