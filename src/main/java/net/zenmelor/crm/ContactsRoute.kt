/*
 * Serializable singleton with no fields, usable as an argument-free route.
 */
package net.zenmelor.crm

import kotlinx.serialization.Serializable

@Serializable
data object ContactsRoute
