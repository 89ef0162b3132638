package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/** One step of an order's tracking timeline. */
@Serializable
data class TrackStep(val key: String, val label: String, val done: Boolean)
