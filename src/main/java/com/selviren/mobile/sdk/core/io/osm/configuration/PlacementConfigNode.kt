package com.selviren.mobile.sdk.core.io.osm.configuration

/**
 * One node of a placement. Texts carry a value, actions a label and url, images a url and alt text.
 *
 * @property type The wire value of a [PlacementConfigNodeType]
 * @property name The wire value of a [PlacementConfigNodeName]
 */
internal data class PlacementConfigNode(
    val type: String?,
    val name: String?,
    val value: String?,
    val label: String?,
    val url: String?,
    val alt: String?
)
