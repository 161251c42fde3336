package ru.torreza.blackgroup.greeenway.ui.update

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Снимает [observer] с жизненного цикла [lifecycleOwner] при уходе эффекта из композиции. */
internal class OnDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removing the observer here keeps a disposed screen from still receiving lifecycle events; it
     * must be the same observer instance that was added.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
