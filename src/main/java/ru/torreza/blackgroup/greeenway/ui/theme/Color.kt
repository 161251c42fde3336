/*
 * Defines the theme's colour constants as top-level values: names without Light form one set, and
 * names containing Light form a parallel set with the same roles.
 */
package ru.torreza.blackgroup.greeenway.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color(Long) reads each literal as 0xAARRGGBB, and every value here begins with FF alpha, so all
 * colours are fully opaque.
 */
val GreenPrimary = Color(0xFF34D27B)
val GreenPrimaryPressed = Color(0xFF29B86B)
val OnGreen = Color(0xFF052712)

val GreenContainer = Color(0xFF12361F)
val OnGreenContainer = Color(0xFFA9F0C6)

val NearBlack = Color(0xFF121417)
val LightBlackSurface = Color(0xFF21262C)
val SurfaceVariant = Color(0xFF2E343B)
val SurfaceElevated = Color(0xFF272D34)

val TextPrimary = Color(0xFFE7ECEA)
val TextSecondary = Color(0xFF9BA5A1)
val Outline = Color(0xFF39424A)
val OutlineVariant = Color(0xFF2B3137)

val ErrorRed = Color(0xFFFF6B6B)
val OnError = Color(0xFF2A0A0A)
val ErrorContainer = Color(0xFF3A1414)
val OnErrorContainer = Color(0xFFFFD2D2)

/**
 * From here the Light set begins; OnGreenLight, OnErrorLight, LightSurface and
 * LightSurfaceElevated all share the same opaque white.
 */
val GreenPrimaryLight = Color(0xFF22BE64)
val GreenPrimaryLightPressed = Color(0xFF1AA557)
val OnGreenLight = Color(0xFFFFFFFF)

val GreenContainerLight = Color(0xFFD3F3DF)
val OnGreenContainerLight = Color(0xFF04351B)

val LightBackground = Color(0xFFF5F8F6)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFE7EDEA)
val LightSurfaceElevated = Color(0xFFFFFFFF)

val LightTextPrimary = Color(0xFF15201A)
val LightTextSecondary = Color(0xFF66726C)
val LightOutline = Color(0xFFD2DAD5)
val LightOutlineVariant = Color(0xFFE6ECE8)

val ErrorRedLight = Color(0xFFD64339)
val OnErrorLight = Color(0xFFFFFFFF)
val ErrorContainerLight = Color(0xFFFBE0DD)
val OnErrorContainerLight = Color(0xFF410F0B)
