package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.runtime.Composer
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportAttachmentDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportMessageDto

internal class MessageItemContent(
    private val message: SupportMessageDto,
    private val imageUrl: (String) -> String,
    private val onOpenImage: (String) -> Unit,
    private val onOpenFile: (SupportAttachmentDto) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Only "system" messages get the plain line; every other sender kind, unknown ones
        // included, gets a bubble.
        if (message.senderKind == "system") {
            SystemLine(message, composer, 0)
        } else {
            MessageBubble(
                message = message,
                mine = message.senderKind == "user",
                imageUrl = imageUrl,
                onOpenImage = onOpenImage,
                onOpenFile = onOpenFile,
                composer = composer,
                changed = 0,
            )
        }
    }
}
