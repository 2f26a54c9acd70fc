// Stand-in for the UI toolkit's ktx helper ui.ktxRunOnUi: runs the block on the main thread (at once
// when called there, else posted to the main looper).
package ui

import android.os.Handler
import android.os.Looper

fun ktxRunOnUi(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
