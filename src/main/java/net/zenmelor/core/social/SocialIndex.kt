/*
 * Serializable record pairing network and version strings with nullable documentation and an
 * endpoint list.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this type's serializer.
 */
@Serializable
data class SocialIndex(
    val network: String,
    val version: String,
    val documentation: String?,
    val endpoints: List<String>
)
