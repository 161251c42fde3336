package ru.torreza.blackgroup.greeenway.ui.auth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ссылка публичной проверки из профиля в текущем состоянии.
 * null — профиль или ссылка отсутствуют.
 */
class AuthViewModelPublicCheckFlow(
    private val flow: Flow<AuthUiState>,
) : Flow<String?> {
    /**
     * Each collect subscribes to the source flow again.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(AuthViewModelPublicCheckMapper(collector))
    }
}
