/*
 * Top-level composable lambdas for the waybill history screen: a back arrow, a loading spinner, a
 * retry label and an empty-list message, each created once and reused wherever it is passed.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The tint is read from the calling MaterialTheme, so the arrow follows the active color scheme.
 */
internal val BackIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Назад", tint = MaterialTheme.colorScheme.onSurface) }

internal val LoadingIndicator: @Composable (() -> Unit) = { CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 2.dp) }

/**
 * The RowScope receiver lets this fit a row-scoped slot such as a Button's content; the text does
 * not use the scope.
 */
internal val RetryText: @Composable (RowScope.() -> Unit) = { Text("Повторить") }

/**
 * Message color uses onSurfaceVariant from the current theme.
 */
internal val EmptyListText: @Composable (() -> Unit) = { Text(text = "Путевых листов пока нет.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp) }
