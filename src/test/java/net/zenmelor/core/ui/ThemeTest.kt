package net.zenmelor.core.ui

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class ThemeTest {
    private val fb = Color(0xFF123456)

    @Test
    fun parseHexColor() {
        assertEquals(Color(0xFF336699), parseHexColor("#336699", fb))
        assertEquals(Color(0xFF336699), parseHexColor(" 336699 ", fb))
        assertEquals(Color(0x80336699), parseHexColor("#80336699", fb))
        for (bad in listOf(null, "", "  ", "#33669", "#3366999", "#FF3366999", "#GG6699")) {
            assertEquals(bad, fb, parseHexColor(bad, fb))
        }
    }

    @Test
    fun readableOn() {
        assertEquals(Color.Black, readableOn(Color.White))
        assertEquals(Color.Black, readableOn(Color(0xFFAAAAAA))) // luminance ~0.402
        assertEquals(Color.White, readableOn(Color(0xFFA9A9A9))) // luminance ~0.397
        assertEquals(Color.White, readableOn(Color.Black))
    }
}
