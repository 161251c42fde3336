/*
 * Wraps an animated pager scroll to one fixed page as a suspend block taking a coroutine scope.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Анимированно прокручивает пейджер к странице [page].
 */
internal class WalletPageScroll(private val pagerState: PagerState, private val page: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the scroll animation finishes or the calling coroutine is cancelled.
        pagerState.animateScrollToPage(page)
    }
}
