package net.zenmelor.crm.ui

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** List/detail text formatting. */
object Fmt {
    /**
     * Getters build a new formatter on each use, so a locale change takes effect without
     * restarting.
     */
    private val day: DateTimeFormatter get() = DateTimeFormatter.ofPattern("MMM d", Locale.getDefault())
    private val dayYear: DateTimeFormatter get() = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault())
    private val time: DateTimeFormatter get() = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())

    /**
     * A bare calendar date ("2026-07-22") as "Today", "Tomorrow",
     * "Yesterday", or "Jul 22" (just "Jul 22, 2026" outside the current
     * year) — see [instant] for timestamps.
     * Unparseable input passes through unchanged.
     *
     * [midSentence] lowercases the relative words.
     */
    fun date(iso: String?, midSentence: Boolean = false): String? {
        if (iso == null) return null
        // Any string that is not a plain yyyy-MM-dd date is shown as-is.
        val d = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
        val today = LocalDate.now()
        return when (d) {
            today -> if (midSentence) "today" else "Today"
            today.plusDays(1) -> if (midSentence) "tomorrow" else "Tomorrow"
            today.minusDays(1) -> if (midSentence) "yesterday" else "Yesterday"
            else -> d.format(if (d.year == today.year) day else dayYear)
        }
    }

    /**
     * An ISO-8601 timestamp as human text — "5 min ago", "3 hours ago",
     * "Today at 2:30 PM", "Yesterday at 5:06 PM", "Jan 4 at 4:36 PM"
     * (see [date] for bare dates).
     * Unparseable input passes through unchanged; null becomes "".
     *
     * [midSentence] lowercases the calendar-relative words (today /
     * yesterday) and "just now". The short elapsed forms ("5 min ago",
     * "3 hours ago") read the same either way.
     */
    fun instant(iso: String?, midSentence: Boolean = false): String {
        if (iso == null) return ""
        val t = runCatching { OffsetDateTime.parse(iso) }.getOrNull() ?: return iso
        val local = t.atZoneSameInstant(ZoneId.systemDefault())
        // A timestamp in the future gives negative seconds and so reads as "Just now".
        val secs = Duration.between(t.toInstant(), Instant.now()).seconds

        fun rel(s: String) = if (midSentence) s.lowercase() else s
        return when {
            secs < 60 -> rel("Just now")
            secs < 3600 -> "${secs / 60} min ago"
            // Hours are truncated: 7,199 s gives "1 hour ago" and 7,200 s gives "2 hours ago".
            // From 6 hours on, the calendar form below is used.
            secs < 6 * 3600 -> {
                val h = secs / 3600
                if (h == 1L) "1 hour ago" else "$h hours ago"
            }

            else -> {
                val today = LocalDate.now()
                val lt = local.format(time)
                // Compared in the device zone, so an entry from 23:30 UTC can count as "Today" or
                // "Yesterday" depending on the device's time zone.
                when (local.toLocalDate()) {
                    today -> "${rel("Today")} at $lt"
                    today.minusDays(1) -> "${rel("Yesterday")} at $lt"
                    else -> {
                        val datePart =
                            local.format(if (local.year == today.year) day else dayYear)
                        "$datePart at $lt"
                    }
                }
            }
        }
    }
}
