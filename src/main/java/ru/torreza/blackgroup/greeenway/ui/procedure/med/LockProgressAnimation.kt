/*
 * Animates the lock progress from its current value to 1 over five seconds at constant speed,
 * suspending until the animation ends or is cancelled.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLockProgress(lockProgress: Animatable<Float, AnimationVector1D>) {
    lockProgress.animateTo(1f, tween(durationMillis = 5000, easing = LinearEasing))
}
