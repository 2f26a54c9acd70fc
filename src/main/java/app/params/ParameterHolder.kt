package app.params

import kotlin.reflect.KClass

/**
 * Definition Parameters
 * Lightweight wrapper for injection parameters. Holding parameters support by a list
 */
open class ParameterHolder(val _values: MutableList<Any> = mutableListOf()) {

    /**
     * Add a new value to the current Parameters
     * @param value : value to add
     */
    fun addValue(value: Any) = apply {
        // apply returns this holder, so additions can be chained.
        _values.add(value)
    }

    /**
     * Retrieve the first value that is an instance of the given class
     */
    open fun <T> findValue(clazz: KClass<*>): T? {
        // The first match in insertion order wins. The result is null when the list is empty or
        // nothing matches.
        return _values.firstOrNull { clazz.isInstance(it) } as? T
    }

    override fun toString(): String = "DefinitionParameters" + _values.toString()

    companion object
}
