/*
 * Declares six members an implementer must supply: a title string, an integer mode and four
 * boolean state flags.
 */
package com.coloros.sharescreen.common.base

/**
 * ModuleName: ShareScreen
 */
interface AppStateProvider {
        fun getTitle2(): String
        fun isEnabled(): Boolean
        fun isVisible2(): Boolean
        fun getMode(): Int
        fun isSupported(): Boolean
        fun isActive(): Boolean
}
