/*
 * A Key that names a Kotlin class by its full name, which is computed once at construction, so
 * keys for the same class compare and hash equal.
 */
package key

import org.koin.ext.getFullName
import kotlin.reflect.KClass

/**
 * <p>类型Key.
 */
class TypeKey(
        /**
         * Key的类型.
         */
        private val type: KClass<*>
)
    : Key {

    /**
     * 获取key的name.
     */
    private val typeName:String = type.getFullName()

    /**
     * Returns the name cached at construction rather than recomputing it.
     */
    override val value: String
        get() = typeName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        val typeKey = other as TypeKey

        if (value != typeKey.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    /**
     * Unlike NameKey, the text is wrapped, e.g. q:'a.B', while value stays a.B.
     */
    override fun toString(): String = "q:'$typeName'"
}
