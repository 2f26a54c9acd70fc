/*
 * Declares one read-only Boolean property, isSupported2, for implementers to supply.
 */
package share

interface ShareSupport {
    val isSupported2: Boolean
}
