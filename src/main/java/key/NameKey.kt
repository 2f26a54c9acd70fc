/*
 * A Key identified by its string value, equal only to another NameKey with the same value.
 */
package key

class NameKey(override val value: String) : Key {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A TypeKey with the same value is still unequal here.
        if (other !is NameKey) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

}
