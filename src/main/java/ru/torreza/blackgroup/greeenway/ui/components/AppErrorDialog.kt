/*
 * Shows an error as an AppDialog with a prebuilt error icon and OK button, the message centered in
 * its body, and passes dismissal requests to onDismiss.
 */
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
        onDismissRequest = onDismiss,
        title = title,
        icon = ComposableSingletonsAppErrorDialog.errorIcon,
        buttons = ComposableSingletonsAppErrorDialog.okButton,
    ) {
        AppDialogMessage(
            text = message,
            textAlign = TextAlign.Center
        )
    }
}
