/*
 * Static pass-throughs: every method forwards its arguments unchanged to the method of the same
 * name on o1 and returns the result when there is one.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class n1_2 {
    /**
     * job is marked nullable here and is passed on even when it is null.
     */
    @NotNull
    public static final v_2 a(@Nullable k1_2 job) {
        return o1.a(job);
    }

    public static v_2 b(k1_2 job, int mask, Object marker) {
        return o1.b(job, mask, marker);
    }

    public static final void c(@NotNull CoroutineContext context, @Nullable CancellationException cause) {
        o1.c(context, cause);
    }

    /**
     * As in b, mask and marker are passed through without being read.
     */
    public static void d(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        o1.d(context, cause, mask, marker);
    }

    @NotNull
    public static final s0_2 e(@NotNull k1_2 job, @NotNull s0_2 child) {
        return o1.e(job, child);
    }

    public static final void f(@NotNull CoroutineContext context) {
        o1.f(context);
    }

    public static final void g(@NotNull k1_2 job) {
        o1.g(job);
    }

    @NotNull
    public static final k1_2 h(@NotNull CoroutineContext context) {
        return o1.h(context);
    }
}
