/*
 * Fixed composable lambdas for the wallet screen: retry labels, loading spinners, an empty-history
 * message and a back icon. Each is a top-level val, so one lambda instance is built once and
 * reused wherever it is passed. The receiver types show where each fits: RowScope for button
 * content, LazyItemScope for a lazy list item, and none for plain slots.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver matches the content slot of Material3 buttons; the label is the Russian
 * word for "Retry".
 */
internal val retryButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Повторить")
}

/**
 * A full-width box with 16dp vertical padding centers a small 22dp spinner, so the loading row
 * spans the list width.
 */
internal val historyLoadingItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            strokeWidth = 2.dp
        )
    }
}

/**
 * Muted onSurfaceVariant text at 15sp, saying in Russian that there are no operations yet.
 */
internal val emptyHistoryText: @Composable (() -> Unit) = @Composable {
    Text(
        "Операций пока нет",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 15.sp
    )
}

/**
 * Same label as retryButtonContent, but kept as its own lambda instance.
 */
internal val historyRetryButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Повторить")
}

/**
 * The AutoMirrored arrow flips in right-to-left layouts; contentDescription gives screen readers
 * the Russian word for "Back".
 */
internal val backIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "Назад",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

/**
 * A 28dp spinner with no box or padding, so the caller sets its placement.
 */
internal val loadingIndicator: @Composable (() -> Unit) = @Composable {
    CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 2.dp)
}
