/*
 * Thin wrapper that lets screens pop the back stack or push typed routes.
 */
package net.zenmelor.crm

import androidx.navigation.NavHostController

// Navigation actions used by the screens.
class CrmNav(private val nav: NavHostController) {
    fun back() {
        nav.popBackStack()
    }
    /**
     * Single-top reuses the top entry when that destination is already there instead of stacking
     * another.
     */
    fun deal(id: Long) = nav.navigate(DealRoute(id)) { launchSingleTop = true }
    fun contact(id: Long) = nav.navigate(ContactRoute(id)) { launchSingleTop = true }
}
