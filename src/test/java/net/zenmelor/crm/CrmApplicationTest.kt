/*
 * Checks CrmApplication.getDeviceName against makers and models set through Robolectric's
 * ShadowBuild.
 */
package net.zenmelor.crm

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class CrmApplicationTest {
    /**
     * Sets both Build fields before each read, so every call sees only its own pair.
     */
    private fun name(maker: String?, model: String?): String {
        ShadowBuild.setManufacturer(maker)
        ShadowBuild.setModel(model)
        return ApplicationProvider.getApplicationContext<CrmApplication>().getDeviceName()
    }

    @Test
    fun deviceNameJoinsMakerAndModelOnce() {
        assertEquals("Google Pixel 8", name("google", "Pixel 8"))
        // A model that already starts with the maker, ignoring case, must be used alone rather
        // than prefixed again.
        assertEquals("samsung Galaxy S24", name("Samsung", "samsung Galaxy S24"))
        assertEquals("Android", name("", ""))
        assertEquals("Acme", name("acme", null))
        assertEquals(80, name("Acme", "X".repeat(100)).length)
    }
}
