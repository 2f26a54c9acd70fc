package key

/**
 * A key that tells definitions apart by name or by type; value is its text.
 */
interface Key {
    val value: String
}
