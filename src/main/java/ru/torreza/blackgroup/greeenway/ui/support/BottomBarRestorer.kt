/*
 * Sets the shared bottom bar flag back to visible when the Compose effect that returned this
 * result is disposed.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class BottomBarRestorer(
    private val bottomBarVisible: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        bottomBarVisible.value = true
    }
}
