package net.zenmelor.crm

import kotlinx.serialization.Serializable

// Type-safe navigation routes.
@Serializable object SignInRoute
