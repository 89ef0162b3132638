/*
 * Holds a restaurant's contact, branding and location details as a serializable value; only name
 * and timezone must be present.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class Restaurant(
    val name: String,
    val tagline: String?,
    val address: String?,
    val phone: String?,
    val email: String?,
    val accent: String?,
    val logo: String?,
    val hero: String?,
    val timezone: String,
    val location: Location?,
    val website: String?
)
