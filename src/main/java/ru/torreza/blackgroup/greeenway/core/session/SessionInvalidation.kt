package ru.torreza.blackgroup.greeenway.core.session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import javax.inject.Inject
import javax.inject.Singleton

/** Сигнал «сессия завершена сервером»: его шлёт TokenAuthenticator, слушает AuthViewModel. */
@Singleton
class SessionInvalidation @Inject constructor() {
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: Flow<Unit> = _events.asSharedFlow()

    fun notifyInvalidated() {
        _events.tryEmit(Unit)
    }
}
