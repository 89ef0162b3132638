/*
 * Without a saved token the app opens on sign-in with a demo button; signed in, it opens Today
 * with the company name.
 */
package net.zenmelor.crm

import org.junit.Test

class LaunchTest : AppHarness() {
    @Test
    fun opensSignInWithoutTokenAndTodayWithOne() {
        launch().use { tag("sign_in"); tag("demo") }
        launch(signedIn = true).use {
            text("Open pipeline")
            text("Lumen Studio")
        }
    }
}
