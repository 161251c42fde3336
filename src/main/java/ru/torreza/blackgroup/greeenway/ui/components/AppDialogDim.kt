/*
 * Dims the screen behind the given dialog window to a 0.55 dim amount, and does nothing when the
 * window is null.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import android.view.Window
import android.view.WindowManager

suspend fun applyDialogDim(dialogWindow: Window?) {
    dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    dialogWindow?.setDimAmount(0.55f)
}
