/*
 * Checks Fmt.date and Fmt.instant under the US locale against the current clock, including the
 * lower-case forms used mid-sentence and input that comes back as given.
 */
package net.zenmelor.crm.ui

import java.time.*
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.*
import org.junit.Assert.*

class FmtTest {
    private val saved = Locale.getDefault()

    @Before fun us() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    @Test
    fun date() {
        val today = LocalDate.now()
        assertEquals("Today", Fmt.date(today.toString()))
        assertEquals("Tomorrow", Fmt.date(today.plusDays(1).toString()))
        assertEquals("Yesterday", Fmt.date(today.minusDays(1).toString()))
        assertEquals("tomorrow", Fmt.date(today.plusDays(1).toString(), midSentence = true))
        // Picks a day this year several months from today, so it shows as month and day without a
        // year: from June on it is Jan 15, before June it is Dec 15.
        val (far, shown) = if (today.monthValue >= 6) "01-15" to "Jan 15" else "12-15" to "Dec 15"
        assertEquals(shown, Fmt.date("${today.year}-$far"))
        assertEquals("Mar 5, 2020", Fmt.date("2020-03-05"))
        assertNull(Fmt.date(null))
        assertEquals("soon", Fmt.date("soon"))
    }

    @Test
    fun instant() {
        val now = OffsetDateTime.now()
        fun ago(secs: Long) = Fmt.instant(now.minusSeconds(secs).toString())
        assertEquals("Just now", ago(10))
        assertEquals("just now", Fmt.instant(now.toString(), midSentence = true))
        // 330 seconds is five and a half minutes yet expects 5 min, so minutes are not rounded up.
        assertEquals("5 min ago", ago(330))
        assertEquals("1 hour ago", ago(3600 + 30))
        assertEquals("2 hours ago", ago(2 * 3600 + 30))

        val zone = ZoneId.systemDefault()
        fun at(t: LocalDateTime, mid: Boolean = false) = Fmt.instant(t.atZone(zone).toOffsetDateTime().toString(), mid)
        val sevenAgo = now.minusHours(7).atZoneSameInstant(zone)
        // Before 7 am the instant seven hours back falls on the previous day, so the expected word
        // follows its local date.
        val word = if (sevenAgo.toLocalDate() == LocalDate.now()) "Today" else "Yesterday"
        assertEquals("$word at " + sevenAgo.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)), ago(7 * 3600))

        val yNoon = LocalDate.now().minusDays(1).atTime(12, 0)
        assertEquals("Yesterday at 12:00 PM", at(yNoon))
        assertEquals("yesterday at 12:00 PM", at(yNoon, mid = true))
        assertEquals("Jan 4, 2020 at 4:36 PM", at(LocalDateTime.of(2020, 1, 4, 16, 36)))
        // Runs only after the tenth day of the year, so that 4 January of this year lies far
        // enough back for the yearless dated form.
        if (LocalDate.now().dayOfYear > 10) assertEquals("Jan 4 at 4:36 PM", at(LocalDateTime.of(now.year, 1, 4, 16, 36)))
        assertEquals("", Fmt.instant(null))
        assertEquals("2020-01-04", Fmt.instant("2020-01-04"))
    }
}
