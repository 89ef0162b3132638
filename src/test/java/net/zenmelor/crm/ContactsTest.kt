/*
 * Opens the contacts tab, scrolls down to contact 14 and then on until contact 23 shows, searches
 * for "priya", which must hide contact 23, and opens contact 1 to find its notes.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class ContactsTest : AppHarness() {
    @Test
    fun pagesSearchesAndOpensAContact() {
        launch(signedIn = true).use {
            click("tab_contacts")
            scrollTo("contacts", "contact_14")
            scrollUntil("contacts", "contact_23")
            tag("contact_search").performTextInput("priya")
            gone(hasTestTag("contact_23"))
            click("contact_1")
            tag("contact_detail")
            text("Prefers email before calls.")
        }
    }
}
