/*
 * Builds a Material 3 color scheme from one accent color and hands it to composable content.
 * RiftTheme chooses the light or dark builder. Each builder tints the primary, container and
 * secondary roles by blending the accent toward white, black or a fixed gray, and keeps surfaces
 * at fixed neutrals. readableOn picks black or white text by luminance. parseHexColor turns hex
 * strings into a Color, with a fallback.
 */
package net.zenmelor.core.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** Material 3 theme whose color scheme is derived from an accent color. */
@Composable
fun RiftTheme(
    accent: Color,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Keyed on both inputs, so the scheme is rebuilt only when the accent or dark mode changes,
    // not on every recomposition.
    val scheme = remember(accent, darkTheme) {
        if (darkTheme) riftDarkScheme(accent) else riftLightScheme(accent)
    }
    MaterialTheme(colorScheme = scheme, content = content)
}

/**
 * Threshold 0.4 on relative luminance: a white background (1.0) gets black text, while pure red
 * (about 0.21) gets white.
 */
fun readableOn(background: Color): Color =
    if (background.luminance() > 0.4f) Color.Black else Color.White

/** Parses a #RRGGBB / #AARRGGBB hex, falling back on bad input. */
fun parseHexColor(hex: String?, fallback: Color): Color {
    if (hex == null) return fallback
    // Surrounding whitespace and one leading '#' are dropped, so " #ff8800 " still parses.
    val clean = hex.trim().removePrefix("#")
    val argb = when (clean.length) {
        // Six digits carry no alpha, so full opacity is OR-ed in: "FF8800" becomes 0xFFFF8800.
        // Non-hex text yields null and returns the fallback.
        6 -> clean.toLongOrNull(16)?.let { 0xFF000000L or it }
        8 -> clean.toLongOrNull(16)
        else -> null
    } ?: return fallback
    // toInt keeps the low 32 bits as ARGB. Opaque values exceed Int range and become negative
    // ints, but the bits are unchanged.
    return Color(argb.toInt())
}

fun riftLightScheme(accent: Color): ColorScheme {
    // lerp's fraction is the share of the second color, so 0.85 gives a mostly white container
    // with a faint accent tint.
    val container = lerp(accent, Color.White, 0.85f)
    return lightColorScheme(
        primary = accent,
        onPrimary = readableOn(accent),
        primaryContainer = container,
        onPrimaryContainer = lerp(accent, Color.Black, 0.55f),
        secondary = lerp(accent, Color(0xFF5F5F5F), 0.5f),
        onSecondary = Color.White,
        secondaryContainer = lerp(accent, Color.White, 0.9f),
        onSecondaryContainer = lerp(accent, Color.Black, 0.55f),
        tertiary = lerp(accent, Color(0xFF3B5BA5), 0.5f),
        onTertiary = Color.White,
        background = Color(0xFFFCFCFC),
        onBackground = Color(0xFF1B1B1B),
        surface = Color(0xFFFCFCFC),
        onSurface = Color(0xFF1B1B1B),
        surfaceVariant = Color(0xFFF1EFEE),
        onSurfaceVariant = Color(0xFF4A4644),
        outline = Color(0xFF7B7673),
        outlineVariant = Color(0xFFD6D2CF),
        surfaceContainer = Color(0xFFF3F1F0),
        surfaceContainerHigh = Color(0xFFEDEBEA),
        surfaceContainerHighest = Color(0xFFE7E5E4),
        surfaceContainerLow = Color(0xFFF8F6F5),
        surfaceContainerLowest = Color.White,
    )
}

fun riftDarkScheme(accent: Color): ColorScheme {
    // The accent is lightened 35% toward white to stand out on near-black surfaces. onPrimary is
    // then chosen against this lightened color, not the raw accent.
    val primary = lerp(accent, Color.White, 0.35f)
    return darkColorScheme(
        primary = primary,
        onPrimary = readableOn(primary),
        primaryContainer = lerp(accent, Color.Black, 0.45f),
        onPrimaryContainer = lerp(accent, Color.White, 0.8f),
        secondary = lerp(primary, Color(0xFFBDBDBD), 0.5f),
        onSecondary = Color.Black,
        secondaryContainer = lerp(accent, Color.Black, 0.65f),
        onSecondaryContainer = lerp(accent, Color.White, 0.8f),
        background = Color(0xFF141312),
        onBackground = Color(0xFFE8E4E1),
        surface = Color(0xFF141312),
        onSurface = Color(0xFFE8E4E1),
        surfaceVariant = Color(0xFF2B2826),
        onSurfaceVariant = Color(0xFFCDC6C2),
        outline = Color(0xFF968F8B),
        outlineVariant = Color(0xFF4A4644),
        surfaceContainer = Color(0xFF201E1D),
        surfaceContainerHigh = Color(0xFF2A2827),
        surfaceContainerHighest = Color(0xFF353231),
        surfaceContainerLow = Color(0xFF1C1A19),
        surfaceContainerLowest = Color(0xFF0F0E0D),
    )
}
