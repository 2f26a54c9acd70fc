package app.coroutine

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * 协程工具类
 */
object CoroutineUtils {

    /**
     * 用于协程内部挂起操作的哨兵值。
     */
    @JvmStatic
    val coroutineSuspended: Any
        get() = COROUTINE_SUSPENDED
}
