/*
 * Looks up named nodes in a placement's element list. Each property getter passes one
 * PlacementConfigNodeName to findNode, which scans the list again on every read, so no result is
 * cached.
 */
package com.selviren.mobile.sdk.core.io.osm.configuration

/**
 * The nodes of a placement. Each accessor returns the first node with its name, or null.
 */
internal data class PlacementConfigContent(
    val elements: List<PlacementConfigNode>?
) {
    val textMain: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.TEXT_MAIN)

    val textLegal: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.TEXT_LEGAL)

    val actionLearnMore: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.ACTION_LEARN_MORE)

    val actionPrequalify: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.ACTION_PREQUALIFY)

    val klarnaBadge: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.KLARNA_BADGE)

    val klarnaLogo: PlacementConfigNode?
        get() = findNode(PlacementConfigNodeName.KLARNA_LOGO)

    private fun findNode(name: PlacementConfigNodeName): PlacementConfigNode? {
        // Matches the enum constant's name, e.g. "TEXT_MAIN"; a null element list or a node
        // without a name gives no match.
        return elements?.firstOrNull { it.name == name.toString() }
    }
}
