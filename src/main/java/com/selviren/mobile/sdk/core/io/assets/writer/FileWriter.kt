package com.selviren.mobile.sdk.core.io.assets.writer

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File

/**
 * Object that handles i/o operations with files.
 */
internal object FileWriter  {

    /**
     * Method to get a file with a given name in the app's files directory.
     * @param fileName of the file.
     * @return the file if the application context is available.
     */
    fun findFile(fileName: String): File? {
        // Unlike the reader, existence is not checked, so a file that does not exist yet can be
        // created by writing.
        val context = KlarnaMobileSDKCommon.application?.applicationContext ?: return null
        return File(context.filesDir, fileName)
    }

    /**
     * Synchronized method to write content.
     */
    @Synchronized
    fun writeText(file: File?, content: String): Boolean {
        // A null file means no application context was available; false tells the caller nothing
        // was written.
        if (file == null) {
            return false
        }

        // writeText replaces any existing content; I/O errors are thrown, not turned into false.
        file.writeText(content)

        return true
    }
}
