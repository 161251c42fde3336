/*
 * Draws the message at a given position of an untyped list, with its content wrapped in
 * AppearingMessage.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.runtime.Composable
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportAttachmentDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportMessageDto

@Composable
fun MessageListItem(
    items: List<*>,
    index: Int,
    imageUrl: (String) -> String,
    onOpenImage: (String) -> Unit,
    onOpenFile: (SupportAttachmentDto) -> Unit,
) {
    // This cast is unchecked. It throws if the item is not a SupportMessageDto, and an index
    // outside the list throws too.
    val message = items[index] as SupportMessageDto
    AppearingMessage {
        MessageItemContent(
            message = message,
            imageUrl = imageUrl,
            onOpenImage = onOpenImage,
            onOpenFile = onOpenFile,
        )
    }
}
