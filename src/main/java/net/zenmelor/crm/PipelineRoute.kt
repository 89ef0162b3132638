/*
 * Serializable type-safe navigation destination for the Pipeline tab's root screen.
 */
package net.zenmelor.crm

import kotlinx.serialization.Serializable

@Serializable object PipelineRoute
