/*
 * Serializable navigation destination object for the Tasks tab, referenced by Tab.Tasks.
 */
package net.zenmelor.crm

import kotlinx.serialization.Serializable

@Serializable object TasksRoute
