package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

@Composable
fun AppErrorDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit
) {
    AppDialog(
        title = title,
        onDismiss = onDismiss
    ) {
        // The message is centred. Dismissal goes straight to the caller's onDismiss.
        AppDialogMessage(
            message = message,
            textAlign = TextAlign.Center
        )
    }
}
