/*
 * Feeds the dashboard screen from one loader over api.dashboard(). It loads once when created,
 * lets the screen reload in any mode, and reloads quietly whenever data changes.
 */
package net.zenmelor.crm.today

import kotlinx.coroutines.flow.StateFlow
import net.zenmelor.core.crm.Dashboard
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Loadable
import net.zenmelor.crm.ui.Loader

internal class TodayViewModel(app: CrmApplication) : CrmViewModel(app) {

    private val loader = loader { api.dashboard() }

    /**
     * Passes the loader's state through unchanged, so the screen sees exactly what the loader
     * publishes.
     */
    val state: StateFlow<Loadable<Dashboard>> = loader.state

    init { loader.load() }                                   // first load on open

    fun load(mode: LoadMode) = loader.load(mode)

    override fun onDataChanged() = loader.load(LoadMode.Quiet)   // quiet refresh after a data change
}
