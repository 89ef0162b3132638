/*
 * Serializable dashboard snapshot that combines money totals, a monthly forecast, a 90-day win
 * rate, task counts and a task list, with @SerialName giving snake_case JSON keys.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Dashboard(
    @SerialName("currency_symbol") val currencySymbol: String,
    @SerialName("open_pipeline") val openPipeline: CountedMoney,
    @SerialName("forecast_this_month") val forecastThisMonth: Forecast,
    @SerialName("won_this_month") val wonThisMonth: CountedMoney,
    @SerialName("win_rate_90_days") val winRate90Days: WinRate,
    @SerialName("tasks_due_today") val tasksDueToday: Int,
    @SerialName("tasks_overdue") val tasksOverdue: Int,
    val tasks: List<Task>
)
