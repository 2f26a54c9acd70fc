/*
 * Declares a file path lookup by config id and version, with the type defaulting to 0 and an
 * optional suffix.
 */
package cloudconfig.core

interface FilePathProvider {
    fun filePath(configId: String, configVersion: Int, configType: Int = 0, endfix: String = ""): String

}
