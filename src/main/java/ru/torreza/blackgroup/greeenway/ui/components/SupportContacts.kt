package ru.torreza.blackgroup.greeenway.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap

private const val SUPPORT_PHONE = "+70000000000"
private const val SUPPORT_PHONE_DISPLAY = "+7 000 000 0000"
private const val SUPPORT_TELEGRAM_URL = "https://t.me/ExampleSupport"
private const val SUPPORT_MAX_URL =
    "https://max.ru/u/example-support"

@Composable
fun SupportContactList(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ContactTile(
            icon = Icons.Rounded.Call,
            title = "Звонок",
            subtitle = SUPPORT_PHONE_DISPLAY,
        ) {
            context.openIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$SUPPORT_PHONE")))
        }
        ContactTile(
            icon = Icons.AutoMirrored.Rounded.Send,
            title = "Телеграм",
            subtitle = "@ExampleSupport",
        ) {
            context.openIntent(Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_TELEGRAM_URL)))
        }
        ContactTile(
            icon = Icons.Rounded.ChatBubble,
            title = "MAX",
            subtitle = "Наш профиль в MAX",
        ) {
            context.openIntent(Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_MAX_URL)))
        }
    }
}

/**
 * Запускает внешний Intent (телефон/телеграм/макс и т.п.). Если подходящего
 * приложения нет — тихо показывает тост вместо краша.
 */
fun Context.openIntent(intent: Intent) {
    try {
        startActivity(intent)
    } catch (_: Throwable) {
        Toast.makeText(
            this,
            "Не нашлось приложения для этого действия",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

@Composable
fun SupportChannels(
    unreadCount: Int,
    onOpenChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SupportChatEntryTile(unreadCount = unreadCount, onClick = onOpenChat)
        Spacer(Modifier.height(20.dp))
        Text(
            text = "или",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        SupportContactList()
    }
}

/** Карточка «Написать в чат» — open-in-app чат поддержки. */
@Composable
fun SupportChatEntryTile(unreadCount: Int, onClick: () -> Unit) {
    val view = LocalView.current
    Surface(
        onClick = { view.hapticTap(); onClick() },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(MaterialTheme.colorScheme.surface, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Rounded.Chat,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Написать в чат",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                )
                Text(
                    "Переписка со специалистом поддержки",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            if (unreadCount > 0) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (unreadCount > 9) "9+" else unreadCount.toString(),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

@Composable
private fun ContactTile(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    val view = LocalView.current
    Surface(
        onClick = { view.hapticTap(); onClick() },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(MaterialTheme.colorScheme.surface, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            Column {
                Text(
                    title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                )
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
