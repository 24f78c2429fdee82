package com.selviren.mobile.sdk.core.io.osm.configuration

/**
 * Names of the placement nodes that are shown; [toString] gives the value used in the placement JSON.
 */
internal enum class PlacementConfigNodeName {
    /**
     * Renaming a constant changes the node name looked up in the placement JSON.
     */
    TEXT_MAIN,
    TEXT_LEGAL,
    ACTION_LEARN_MORE,
    ACTION_PREQUALIFY,
    KLARNA_BADGE,
    KLARNA_LOGO
}
