/*
 * Exposes the constant string "UNKNOWN" as a package-level value.
 */
package cloudconfig.core

val unknownValue: String = "UNKNOWN"
