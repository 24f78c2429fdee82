package com.selviren.mobile.sdk.core.io.osm.configuration

/**
 * Kinds of placement nodes; [toString] gives the value used in the placement JSON.
 */
internal enum class PlacementConfigNodeType {
    /**
     * Renaming a constant changes the type value expected in the placement JSON.
     */
    TEXT,
    ACTION,
    IMAGE
}
