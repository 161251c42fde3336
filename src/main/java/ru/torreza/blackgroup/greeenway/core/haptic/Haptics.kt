package ru.torreza.blackgroup.greeenway.core.haptic

import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Короткий тактильный отклик на View.
 *
 * VIRTUAL_KEY — короткий отклик на нажатие.
 * LONG_PRESS — отклик при обновлении.
 */
fun View.hapticTap() {
    // The call does nothing when haptic feedback is disabled for this view.
    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}

/**
 * LONG_PRESS gives a stronger pulse, so a refresh feels different from a tap.
 */
fun View.hapticRefresh() {
    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
}
