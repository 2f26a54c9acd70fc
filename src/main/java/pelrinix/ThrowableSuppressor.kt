/*
 * Adds a suppressed exception through reflection and supplies a Random, both open for subclasses
 * to override.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pelrinix

import java.lang.reflect.Method
import kotlin.jvm.JvmField
import kotlin.random.Random

open class ThrowableSuppressor {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the ?. call skips the invocation.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random {
        return kotlin.random.FallbackThreadLocalRandom()
    }

    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            // Looked up once, when the object initialises; addSuppressed must take exactly one
            // Throwable parameter.
            val methods = Throwable::class.java.methods
            addSuppressedMethod =
                methods.find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            getSuppressedMethod = methods.find { it.name == "getSuppressed" }
        }
    }
}
