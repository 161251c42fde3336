/*
 * Provides two shared composable lambdas for an error dialog: an error icon and a button that
 * calls the dialog scope's close().
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As object properties, each lambda is created once and the same instance is reused everywhere it
 * is referenced.
 */
internal object ComposableSingletonsAppErrorDialog {
    /**
     * A null contentDescription treats the icon as decorative, so accessibility services skip it.
     */
    val errorIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * The AppDialogScope receiver is what makes close() resolvable, so this lambda can only run
     * inside that scope.
     */
    val okButton: @Composable AppDialogScope.() -> Unit = {
        PrimaryButton(
            text = "Понятно",
            onClick = { close() },
        )
    }
}
