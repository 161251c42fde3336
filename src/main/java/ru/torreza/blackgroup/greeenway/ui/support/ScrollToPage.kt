/*
 * Suspends while the given pager animates its scroll to page idx.
 */
package ru.torreza.blackgroup.greeenway.ui.support

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, idx: Int) {
    pagerState.animateScrollToPage(idx)
}
