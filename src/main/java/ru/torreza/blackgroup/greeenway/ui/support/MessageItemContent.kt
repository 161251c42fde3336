/*
 * Chooses how one support message is drawn: a plain system line for system messages, a bubble for
 * every other sender.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.runtime.Composable
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportAttachmentDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportMessageDto

@Composable
internal fun MessageItemContent(
    message: SupportMessageDto,
    imageUrl: (String) -> String,
    onOpenImage: (String) -> Unit,
    onOpenFile: (SupportAttachmentDto) -> Unit,
) {
    if (message.senderKind == "system") {
        SystemLine(message)
    } else {
        // Mine is true only when the sender kind is exactly user, so any other kind that is not
        // system is drawn as someone else's bubble.
        MessageBubble(
            message = message,
            mine = message.senderKind == "user",
            imageUrl = imageUrl,
            onOpenImage = onOpenImage,
            onOpenFile = onOpenFile,
        )
    }
}
