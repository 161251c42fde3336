/*
 * Turns the view's keep-screen-on flag off when the owning disposable effect is disposed.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
