/*
 * Checks that ActivityForm.submit refuses a blank body with a body error, turns a server refusal
 * into a general error while keeping the form open and its text, and on success closes and resets
 * the form and adds the entry to deal 25's timeline.
 */
package net.zenmelor.crm.ui

import kotlinx.coroutines.runBlocking
import net.zenmelor.crm.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ActivityFormTest : AppHarness() {
    @Test
    fun submitChecksTheBodyAndReportsServerErrors() = runBlocking {
        app.saveToken(app.api.login(EMAIL, PASSWORD, "test").token)
        val form = ActivityForm().apply { show(); onBody("   ") }

        assertFalse(form.submit(app.api, dealId = 25, contactId = null))
        assertEquals("Write a line about what happened.", form.bodyError)

        form.onBody("Sent the menu")
        // fax is not a type the server accepts, so this attempt passes the body check and fails
        // remotely.
        form.type = "fax"
        assertFalse(form.submit(app.api, dealId = 25, contactId = null))
        assertNull(form.bodyError)
        assertTrue(form.error!!.isNotBlank())
        assertTrue(form.open)
        assertEquals("Sent the menu", form.body)

        form.type = "email"
        assertTrue(form.submit(app.api, dealId = 25, contactId = null))
        assertFalse(form.open)
        assertEquals("" to "call", form.body to form.type)
        assertEquals("Sent the menu", app.api.deal(25).timeline.first().body)
    }
}
