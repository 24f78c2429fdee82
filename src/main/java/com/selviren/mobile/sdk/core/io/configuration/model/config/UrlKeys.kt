package com.selviren.mobile.sdk.core.io.configuration.model.config

/**
 * An environment as the configuration's endpoint tables name it, e.g. "production".
 */
data class ConfigEnvironment(val configName: String)

/**
 * A region as the configuration's endpoint tables name it, e.g. "eu".
 */
data class ConfigRegion(val configName: String)

/**
 * A resource endpoint alternative as the configuration's endpoint tables name it, e.g.
 * "alternative1".
 */
data class ConfigAlternative(val name: String)
