/*
 * Supplies a fresh, empty ParameterHolder to each caller.
 */
package app.params

fun create(): ParameterHolder {
    return ParameterHolder()
}
