package coroutine

import kotlinx.coroutines.CoroutineScope

/**
 * A scope for work bound to a screen; the screen supplies the context and cancels it when it ends.
 */
interface UiCoroutineScope : CoroutineScope
