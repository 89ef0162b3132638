/*
 * Both ways back to sign-in must also drop the saved token: signing out through the menu, and
 * launching with a token the server refuses, which must show the session-ended message.
 */
package net.zenmelor.crm

import org.junit.Assert.assertNull
import org.junit.Test

class SessionTest : AppHarness() {
    @Test
    fun signOutReturnsToSignIn() {
        launch(signedIn = true).use {
            text("Open pipeline")
            click("menu")
            click("sign_out")
            tag("sign_in")
            assertNull(app.token())
        }
    }

    @Test
    fun anExpiredSessionReturnsToSignInWithItsMessage() {
        app.saveToken("expired")
        launch().use {
            text("Your session ended. Sign in again.")
            tag("sign_in")
            assertNull(app.token())
        }
    }
}
