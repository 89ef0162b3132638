/*
 * Signs in through the form with the right password, with wrong input and through demo, checking
 * the screen that each path reaches.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertNull
import org.junit.Test

class SignInTest : AppHarness() {
    @Test
    fun rightPasswordOpensTodayWithTheCompanyName() {
        launch().use {
            tag("email").performTextInput(EMAIL)
            tag("password").performTextInput(PASSWORD)
            click("sign_in")
            text("Open pipeline")
            text("Lumen Studio")
        }
    }

    @Test
    fun wrongPasswordOrEmptyEmailShowsTheServerMessageUnderItsField() {
        launch().use {
            tag("email").performTextInput(EMAIL)
            tag("password").performTextInput("wrong")
            click("sign_in")
            // The mismatch text shows under its field; clearing the email while the wrong password
            // stays must then show the email message.
            text("That email and password don't match.")
            tag("email").performTextClearance()
            click("sign_in")
            text("Enter your email.")
            // After both failures the form is still shown and no token was saved.
            tag("sign_in")
            assertNull(app.token())
        }
    }

    @Test
    fun demoOpensTodayWithTheDemoBanner() {
        launch().use {
            click("demo")
            tag("demo_banner")
            text("Open pipeline")
        }
    }
}
