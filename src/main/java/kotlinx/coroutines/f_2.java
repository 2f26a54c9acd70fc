/*
 * Static pass-throughs: each method forwards its arguments unchanged to the method of the same
 * name on g_2 and returns that result.
 */
package kotlinx.coroutines;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class f_2 {
    @NotNull
    public static final k1_2 a(@NotNull g0_2 scope, @NotNull CoroutineContext context, @NotNull CoroutineStart start, @NotNull callback.FailureCallback<? super g0_2, ? super kotlin.coroutines.c_2<? super kotlin.p_2>, ? extends Object> failureCallback) {
        return g_2.a(scope, context, start, failureCallback);
    }

    /**
     * The extra mask and marker arguments are passed on as given and are not read here.
     */
    public static k1_2 b(g0_2 scope, CoroutineContext context, CoroutineStart start, callback.FailureCallback failureCallback, int mask, Object marker) {
        return g_2.b(scope, context, start, failureCallback, mask, marker);
    }

    /**
     * Generic over T, the result type that block and completion share; the result is an Object
     * marked nullable.
     */
    @Nullable
    public static final <T> Object c(@NotNull CoroutineContext context, @NotNull callback.FailureCallback<? super g0_2, ? super kotlin.coroutines.c_2<? super T>, ? extends Object> block, @NotNull kotlin.coroutines.c_2<? super T> completion) {
        return g_2.c(context, block, completion);
    }
}
