package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportAttachmentDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportMessageDto

class MessageListItem(
    private val items: List<*>,
    private val imageUrl: (String) -> String,
    private val onOpenImage: (String) -> Unit,
    private val onOpenFile: (SupportAttachmentDto) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Throws if the list holds anything other than SupportMessageDto, so only messages may be
        // passed in.
        val message = this.items[index] as SupportMessageDto
        // Each row is wrapped so its message content is drawn through AppearingMessage.
        AppearingMessage(
            content = MessageItemContent(
                message = message,
                imageUrl = imageUrl,
                onOpenImage = onOpenImage,
                onOpenFile = onOpenFile,
            ),
            composer = composer,
            changed = 6,
        )
    }
}
