/*
 * Reads and writes text files by path. writeFile creates the parent folder and the file when
 * needed, then writes or appends UTF-8 text. readFile rebuilds a file's text line by line in the
 * charset it is given.
 */
package com.heytap.baselib.cloudctrl.device

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

private fun getFolderName(filePath: String): String {
    return if (filePath.isEmpty()) {
        filePath
    } else {
        // The folder is everything before the last separator: "a/b/c.txt" gives "a/b". With no
        // separator this gives "", and makeDirs then returns false.
        val filePos = filePath.lastIndexOf(File.separator)
        if (filePos == -1) "" else filePath.substring(0, filePos)
    }
}

private fun makeDirs(filePath: String): Boolean {
    val folderName = getFolderName(filePath)
    return when {
        // A path with no folder part skips directory creation, and writeFile still goes on to
        // create the file.
        folderName.isEmpty() -> false
        File(folderName).let {
            it.exists() || it.mkdirs()
        } -> true
        else -> false
    }
}

/**
 * Returns null when the path is not a regular file; otherwise every line gets a CRLF ending, so
 * "a\nb" becomes "a\r\nb\r\n".
 */
internal fun readFile(filePath: String, charsetName: String): StringBuilder? {
    val f = File(filePath)
    val fileContent = StringBuilder("")
    if (!f.isFile) {
        return null
    } else {
        f.readLines(Charset.forName(charsetName)).let {
            for (line in it) {
                fileContent.append(line)
                fileContent.append("\r\n")
            }
        }
        return fileContent
    }
}

internal fun writeFile(filePath: String, content: String, append: Boolean): Boolean {
    // Empty content writes nothing and reports failure, even when the file does not exist yet.
    if (content.isEmpty()) {
        return false
    }

    val filePathAsStrTmp: String? = filePath
    return try {
        // The result is ignored; a parent folder that could not be made surfaces as an IOException
        // from createNewFile, which becomes false.
        makeDirs(filePathAsStrTmp!!)
        filePathAsStrTmp.let {
            File(it).let { f ->
                if (!f.exists()) {
                    f.createNewFile()
                }
                if (append) {
                    f.appendText(content, Charset.forName("UTF-8"))
                } else {
                    f.writeText(content, Charset.forName("UTF-8"))
                }
            }
        }
        true
    } catch (e: IOException) {
        false
    }
}
