package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.foundation.lazy.LazyListState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import ru.torreza.blackgroup.greeenway.data.remote.dto.SupportMessageDto

/**
 * The flag lives in a shared Ref, so the value recorded on a zero emission is still there when a
 * later non-zero emission reads it.
 */
internal class KeepAtBottomCollector(
    private val keepAtBottom: Ref.BooleanRef,
    private val listState: LazyListState,
    private val messages: List<SupportMessageDto>,
) : FlowCollector<Int> {
    // A zero value records whether the list is at the bottom; any other value scrolls
    // back to the last message if it was.
    override suspend fun emit(value: Int) {
        if (value == 0) keepAtBottom.element = listState.isAtBottom()
        else if (keepAtBottom.element && messages.isNotEmpty()) {
            // Scrolling needs a non-empty list, since lastIndex is -1 when there are no messages.
            listState.scrollToItem(messages.lastIndex)
        }
    }
}
