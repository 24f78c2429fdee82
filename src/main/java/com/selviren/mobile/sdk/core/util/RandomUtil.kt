package com.selviren.mobile.sdk.core.util

import java.util.UUID

/**
 * UUID.randomUUID draws from a cryptographically strong generator.
 */
internal object RandomUtil {

    /**
     * A new random (version 4) UUID.
     */
    fun generateRandomUuid(): UUID = UUID.randomUUID()
}
