/*
 * Wraps a name string in a NameKey; Java sees it as KeyFactory.
 */
@file:JvmName("KeyFactory")

package key

/**
 * Key 创建工厂
 */
fun create(name: String): NameKey {
    return NameKey(name)
}
