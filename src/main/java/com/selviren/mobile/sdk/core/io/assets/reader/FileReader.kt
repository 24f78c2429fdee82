package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File

/**
 * Object that handles i/o operations with files.
 */
internal object FileReader {

    /**
     * Method to find a file with a given name.
     * @param fileName to be loaded.
     * @return the file if available.
     */
    fun findFile(fileName: String): File? {
        // Without an application context there is no files directory, so the lookup yields null
        // instead of failing.
        val context = KlarnaMobileSDKCommon.application?.applicationContext ?: return null
        val file = File(context.filesDir, fileName)
        // A missing file is reported as null; callers treat that as no stored copy.
        if (!file.exists()) {
            return null
        }

        return file
    }

    /**
     * Synchronized method to read the file content.
     */
    @Synchronized
    fun readText(file: File): String? {
        // Read errors propagate as exceptions; the lock only serialises reads made through this
        // object.
        return file.readText()
    }
}
