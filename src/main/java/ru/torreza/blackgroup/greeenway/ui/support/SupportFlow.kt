/*
 * Switches among three support screens using a saveable route and a saveable ticket id, fading
 * between them on each change. Each screen reports navigation through callbacks that only set
 * these two values. Every way out of the chat calls vm.leaveTicket() before the route changes, and
 * a back press on the list hands control to onExit.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

/**
 * Stack navigation inside the support section: ticket list, new ticket form and ticket chat.
 */
@Composable
fun SupportFlow(
    vm: SupportViewModel,
    onExit: () -> Unit,
) {
    // Both values are kept by rememberSaveable, so the current screen and ticket survive
    // recreation.
    var route by rememberSaveable { mutableStateOf(SupportRoute.LIST) }
    // Set before every move to CHAT, and stays null until a ticket is opened or created.
    var selectedTicketId by rememberSaveable { mutableStateOf<String?>(null) }

    BackHandler {
        when (route) {
            SupportRoute.LIST -> onExit()
            SupportRoute.NEW -> route = SupportRoute.LIST
            // Calls leaveTicket just as the chat screen's own onBack does, so both exits run the
            // same steps.
            SupportRoute.CHAT -> {
                vm.leaveTicket()
                route = SupportRoute.LIST
            }
        }
    }

    // The new screen fades in over 200 ms while the old one fades out over 150 ms.
    AnimatedContent(
        targetState = route,
        modifier = Modifier,
        transitionSpec = {
            fadeIn(tween(200)) togetherWith fadeOut(tween(150))
        },
        label = "supportRoute",
    ) { current ->
        when (current) {
            SupportRoute.LIST -> {
                SupportTicketsScreen(
                    vm = vm,
                    onExit = onExit,
                    onOpenTicket = { id ->
                        selectedTicketId = id
                        route = SupportRoute.CHAT
                    },
                    onStartNewTicket = {
                        route = SupportRoute.NEW
                    },
                )
            }

            SupportRoute.NEW -> {
                SupportNewTicketScreen(
                    vm = vm,
                    onBack = { route = SupportRoute.LIST },
                    onCreated = { id ->
                        selectedTicketId = id
                        route = SupportRoute.CHAT
                    },
                )
            }

            SupportRoute.CHAT -> {
                val id = selectedTicketId
                // If CHAT is reached without an id, the route falls back to LIST instead of
                // showing an empty chat.
                if (id == null) {
                    route = SupportRoute.LIST
                } else {
                    SupportChatScreen(
                        vm = vm,
                        ticketId = id,
                        onBack = { vm.leaveTicket(); route = SupportRoute.LIST },
                        onCreateTicket = { vm.leaveTicket(); route = SupportRoute.NEW },
                    )
                }
            }
        }
    }
}
