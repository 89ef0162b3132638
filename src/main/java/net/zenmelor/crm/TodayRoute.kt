package net.zenmelor.crm

import kotlinx.serialization.Serializable

// The four tab roots.
@Serializable object TodayRoute
