/*
 * The three states a panel switch view draws; DISABLE also makes the view unclickable.
 */
package com.coloros.sharescreen.floatwindow.panel

enum class SwitchState(value: Int) {
    DISABLE(0),
    CLOSE(1),
    OPEN(2)
}
