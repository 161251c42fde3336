package ru.torreza.blackgroup.greeenway.ui.auth

import ru.torreza.blackgroup.greeenway.core.permissions.AppPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import ru.torreza.blackgroup.greeenway.BuildConfig
import ru.torreza.blackgroup.greeenway.core.dev.DevSettings
import ru.torreza.blackgroup.greeenway.core.location.LocationProvider
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.logging.Redact
import ru.torreza.blackgroup.greeenway.core.network.ConnectivityObserver
import ru.torreza.blackgroup.greeenway.core.permissions.PermissionsManager
import ru.torreza.blackgroup.greeenway.core.session.SessionInvalidation
import ru.torreza.blackgroup.greeenway.core.update.UpdatePrefs
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

@HiltViewModel
class AuthViewModel @Inject constructor(
    internal val repository: AuthRepository,
    private val devSettings: DevSettings,
    private val locationProvider: LocationProvider,
    private val permissionsManager: PermissionsManager,
    private val updatePrefs: UpdatePrefs,
    private val connectivity: ConnectivityObserver,
    private val sessionInvalidation: SessionInvalidation,
) : ViewModel() {

    internal val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /** Код версии, от которого пользователь отказался в фоновой плашке (только optional). */
    private var promptDismissedCode: Int? = null

    private var recoveryJob: Job? = null

    private var updateCheckJob: Job? = null

    init {
        bootstrap()
        observeConnectivity()
        observeSessionInvalidation()
        preparePublicCheckQr()
    }

    /** Готовит QR публичной страницы «Проверка оказания» при каждой смене её ссылки. */
    private fun preparePublicCheckQr() {
        viewModelScope.launch {
            // collectLatest cancels an unfinished preparation when the link changes.
            // distinctUntilChanged prevents repeats for the same link on unrelated state updates.
            AuthViewModelPublicCheckFlow(_state)
                .distinctUntilChanged()
                .filterNotNull()
                .collectLatest { url -> preparePublicCheckQr(url) }
        }
    }

    /**
     * Сессия устройства аннулирована сервером → выход на экран входа, минуя диалог ошибок.
     */
    private fun observeSessionInvalidation() {
        viewModelScope.launch {
            sessionInvalidation.events.collect(AuthViewModelSessionCollector(this@AuthViewModel))
        }
    }

    private fun observeConnectivity() {
        viewModelScope.launch {
            val onlineCollector = AuthViewModelConnectivityCollector(this@AuthViewModel)
            connectivity.isOnline().collect { online ->
                onlineCollector.emit(online)
                if (online) {
                    // Есть линк → сразу повторяем bootstrap: не ждём таймер восстановления.
                    if (_state.value.serverUnreachable) {
                        // The pending recovery loop is cancelled before bootstrap restarts, so two
                        // /me pollers never race to route the screen.
                        recoveryJob?.cancel()
                        recoveryJob = null
                        bootstrap()
                    }
                } else {
                    // Линк пропал на активном MAIN → показываем плашку «Нет сети».
                    if (_state.value.screen == AppScreen.MAIN) {
                        _state.update {
                            it.copy(serverUnreachable = true)
                        }
                    }
                }
            }
        }
    }

    // ---- Bootstrap / сессия ----

    /**
     * Старт: стартовый сетевой этап под таймаутом ([STARTUP_NETWORK_BUDGET_MS]). Укладываемся — дальше
     * как обычно (приветственный сплеш). Не успели (сеть есть, но сервер тихий) → НЕ ЖДЁМ дальше:
     * уходим в офлайн из кеша и раз в [RECOVERY_INTERVAL_MS] молча дёргаем /me в фоне — ответил →
     * подтягиваем данные и переключаем экран без нажатий.
     */
    private fun bootstrap() {
        viewModelScope.launch {
            repository.warmUpDeviceInfo()
            withStartupBudget { runStartupNetwork() }
        }
    }

    /** Выполняет [block] в пределах [STARTUP_NETWORK_BUDGET_MS]; не уложился — офлайн-вход из кеша. */
    private suspend fun withStartupBudget(block: suspend () -> Unit) {
        // withTimeoutOrNull returns null only on timeout. A block that finishes yields true, so a
        // null here means the budget ran out and the block was cancelled.
        val completed = withTimeoutOrNull(STARTUP_NETWORK_BUDGET_MS) {
            block()
            true
        }
        // An exception thrown by the block is not caught here. Only the timeout leads to the
        // offline path.
        if (completed == null) {
            AppLog.warn("APP", "старт: сервер не ответил за ${STARTUP_NETWORK_BUDGET_MS / 1000}с — работаем по кешу")
            enterOfflineFromCache()
        }
    }

    /**
     * Стартовый сетевой этап (под таймаут-бюджетом [bootstrap]): проверка версии → сессия.
     * Версия идёт первой: устаревший клиент не прогоняет вход — жёстко сносит на обновление
     * ещё до логина.
     */
    internal suspend fun runStartupNetwork() {
        if (checkAndRouteUpdate()) return
        continueStartup()
    }

    /**
     * Проверка версии при старте. Обязательное обновление (`update_required`) сносит на экран в
     * обход всего, мягкое — кладёт в `pendingUpdate` для skip-экрана (если версию ещё не скипнули).
     * Вернул `true` — вход пропускается. Нет ответа или обновления — `false`.
     */
    private suspend fun checkAndRouteUpdate(): Boolean {
        val resp = repository.checkAppUpdate(BuildConfig.VERSION_CODE) ?: return false
        val latest = resp.latest ?: return false
        if (!resp.updateAvailable) return false
        val skipped = updatePrefs.skippedVersionCode()
        // A skipped version is ignored only for optional updates. A required update is always
        // routed, even if the user skipped that code.
        if (!resp.updateRequired && latest.versionCode == skipped) return false
        // pendingUpdate is stored before routing, because the UPDATE screen and skipUpdate read it
        // from state.
        _state.update { it.copy(pendingUpdate = latest, updateRequired = resp.updateRequired) }
        if (resp.updateRequired) routeRequiredUpdate() else _state.update { it.copy(screen = AppScreen.UPDATE) }
        return true
    }

    /**
     * Офлайн-вход с холодного старта: показываем кешированные данные с баннером
     * «Нет соединения» и параллельно запускаем авто-переподключение (см. [startBackgroundRecovery]).
     * Нет сессии/кеша — обычный вход (там без сети всё равно ничего не сделать).
     */
    private suspend fun enterOfflineFromCache() {
        val cached = repository.cachedMe()
        if (!repository.hasStoredSession() || cached == null) {
            _state.update { it.copy(screen = AppScreen.AUTH, stage = AuthStage.PHONE) }
        } else {
            // This flag is set before routing and before startBackgroundRecovery, because the
            // recovery loop only runs while the flag is true.
            _state.update { it.copy(serverUnreachable = true) }
            // serverReached = false keeps the banner that was just set. Otherwise routeAfterMe
            // would clear it straight away for cached data.
            routeAfterMe(cached, keepSplash = true, serverReached = false)
            startBackgroundRecovery()
        }
    }

    /**
     * Фоновое переподключение: каждые [RECOVERY_INTERVAL_MS] успешный /me молча перекладывает
     * кешированные данные на реальные и прячет баннер «Нет соединения». Идёт только пока сессия
     * вообще есть и сервер считается недоступным.
     */
    private fun startBackgroundRecovery() {
        // This guard keeps a single recovery loop. Repeated offline entries do not stack pollers.
        if (recoveryJob?.isActive == true) return
        recoveryJob = viewModelScope.launch {
            // The loop stops as soon as something else clears serverUnreachable, for example
            // routeAfterMe after a successful fetch, or when the session is gone. So no extra
            // cancel is needed in those cases.
            while (isActive && _state.value.serverUnreachable && repository.hasStoredSession()) {
                // Each attempt gets the same startup budget, so one silent server call costs at
                // most 10 s plus the 5 s pause. An API or network error counts as no answer, and
                // the loop tries again.
                val me = withTimeoutOrNull(STARTUP_NETWORK_BUDGET_MS) { fetchMeOrNull() }
                if (me != null) {
                    // serverReached defaults to true, so this call also hides the «Нет соединения»
                    // banner.
                    routeAfterMe(me, keepSplash = false)
                    return@launch
                }
                delay(RECOVERY_INTERVAL_MS)
            }
        }
    }

    // Маршрутизация при обязательном обновлении. С сессией — тянем /me (при сбое — кеш), и если
    // есть активный заказ, продолжаем в рабочем режиме; иначе — полный экран обновления.
    // 401 — сессия отозвана → чистим и показываем экран обновления.
    private suspend fun routeRequiredUpdate() {
        if (!repository.hasStoredSession()) {
            _state.update { it.copy(screen = AppScreen.UPDATE) }
            return
        }
        val me = try {
            repository.fetchMe()
        } catch (e: ApiException) {
            // On a required update a 401 does not lead to login. The session is cleared and the
            // update screen is shown.
            if (e.code == 401) {
                repository.clearSession()
                _state.update { it.copy(screen = AppScreen.UPDATE) }
                return
            }
            repository.cachedMe()
        } catch (e: NetworkException) {
            repository.cachedMe()
        }
        // With an active waybill the driver keeps working despite a required update. Without one,
        // the UPDATE screen is shown and the last known me is kept if the fetch and the cache both
        // gave null.
        if (me?.activeWaybill != null) routeAfterMe(me, keepSplash = true) else _state.update { it.copy(screen = AppScreen.UPDATE, me = me ?: it.me) }
    }

    // Тихая плашка обновления на рабочем экране. Проверяем версию раз на MAIN-визит;
    // показываем, если есть более новая версия и плашку по ней ещё не закрывали (обязательную
    // закрыть нельзя). При ошибке — молча ничего (фоновая проверка не критична).
    fun checkUpdateInBackground() {
        val cur = _state.value
        // The check runs only once per MAIN visit with nothing already pending. An open update
        // screen or a visible prompt blocks a new check.
        if (cur.screen != AppScreen.MAIN || cur.pendingUpdate != null || cur.updatePrompt != null) return
        if (updateCheckJob?.isActive == true) return
        updateCheckJob = viewModelScope.launch {
            val resp = runCatching { repository.checkAppUpdate(BuildConfig.VERSION_CODE) }.getOrNull() ?: return@launch
            val latest = resp.latest ?: return@launch
            if (!resp.updateAvailable) return@launch
            // promptDismissedCode lives only in memory, so a dismissed optional prompt comes back
            // after the ViewModel is recreated. Required prompts ignore it.
            if (!resp.updateRequired && latest.versionCode == promptDismissedCode) return@launch
            AppLog.info("APP", "обновление найдено в фоне: ${latest.versionName}")
            _state.update { it.copy(updatePrompt = latest, updatePromptRequired = resp.updateRequired) }
        }
    }

    // Фоновая плашка «Обновить»: открываем экран обновления с этой версией и убираем плашку.
    fun startUpdate(version: AppVersionDto, required: Boolean) {
        _state.update {
            it.copy(
                pendingUpdate = version,
                updateRequired = required,
                screen = AppScreen.UPDATE,
                updatePrompt = null,
                updatePromptRequired = false,
            )
        }
    }

    // Закрыть фоновую плашку (только optional — required закрыть нельзя). Код версии больше
    // не показываем, пока жив этот ViewModel.
    fun dismissUpdatePrompt() {
        val cur = _state.value
        val p = cur.updatePrompt ?: return
        // A required prompt cannot be dismissed, and its code is never recorded.
        if (cur.updatePromptRequired) return
        promptDismissedCode = p.versionCode
        _state.update { it.copy(updatePrompt = null, updatePromptRequired = false) }
    }

    // Показать полноэкранный поток обновления, если версия для него уже загружена.
    fun showUpdateScreen() {
        if (_state.value.pendingUpdate != null) _state.update { it.copy(screen = AppScreen.UPDATE) }
    }

    // «К заявке» на экране обновления при активной заявке — в рабочий режим.
    fun backToWaybill() {
        if (_state.value.me?.activeWaybill != null) _state.update { it.copy(screen = AppScreen.MAIN) }
    }

    // Ссылка «Пропустить»: запоминаем версию (больше не показывать) и идём на вход.
    fun skipUpdate() {
        val p = _state.value.pendingUpdate ?: return
        // A required update cannot be skipped. The stored skip code only suppresses optional ones
        // in checkAndRouteUpdate.
        if (_state.value.updateRequired) return
        viewModelScope.launch {
            updatePrefs.setSkippedVersionCode(p.versionCode)
            // Сразу сворачиваемся на приветственный сплеш, чтобы skip-экран не висел под ним.
            // Фоновый старт переведёт на вход/МЕНЮ.
            _state.update { it.copy(screen = AppScreen.SPLASH, pendingUpdate = null, updateRequired = false) }
            // Startup resumes after the version check, because checkAndRouteUpdate would otherwise
            // route straight back to the update screen for this same version.
            withStartupBudget { continueStartup() }
        }
    }

    /**
     * Сеть-часть старта (после проверки версии) — берётся таймаутом из [bootstrap].
     * Сетевой сбой в момент захода уводит в рабочий режим из кеша ([startFromCacheOrAuth]).
     * 401 всегда честный — это вход.
     */
    internal suspend fun continueStartup() {
        if (!repository.hasStoredSession()) {
            _state.update { it.copy(screen = AppScreen.AUTH, stage = AuthStage.PHONE) }
            return
        }
        try {
            val me = repository.fetchMe()
            routeAfterMe(me, keepSplash = true)
        } catch (e: ApiException) {
            // A 401 here is treated as a real logout: the stored session is cleared, and the cache
            // is not used.
            if (e.code == 401) {
                repository.clearSession()
                _state.update { it.copy(screen = AppScreen.AUTH, stage = AuthStage.PHONE) }
            } else {
                // A disabled API still falls through to cached data, so the dialog is shown over
                // the working screen or the login screen.
                if (e.isApiDisabled) showError("Сервис недоступен", API_DISABLED)
                startFromCacheOrAuth()
            }
        } catch (e: NetworkException) {
            startFromCacheOrAuth()
        }
    }

    /** Сбой при заходе с живой сессией: рабочий режим из кеша (если он есть) или вход. */
    private suspend fun startFromCacheOrAuth() {
        val cached = repository.cachedMe()
        if (cached != null) {
            routeAfterMe(cached, keepSplash = true)
        } else {
            _state.update { it.copy(screen = AppScreen.AUTH, stage = AuthStage.PHONE) }
        }
    }

    // ---- Вход ----

    fun onPhoneChanged(raw: String) {
        // Non-digits are dropped and at most 10 digits are kept. For example "+7 (912) 345-67-89"
        // becomes "7912345678", the first ten digits.
        val digits = raw.filter(Char::isDigit).take(10)
        _state.update { it.copy(phone = digits) }
    }

    fun submitPhone() {
        if (!_state.value.isPhoneValid) {
            showError("Проверьте номер", "Введите 10 цифр номера телефона.")
            return
        }
        _state.update { it.copy(stage = AuthStage.PIN, pin = "") }
    }

    fun onPinDigit(digit: Char) {
        when (_state.value.stage) {
            AuthStage.PIN -> appendPin(digit)
            AuthStage.SET_PIN -> appendSetPin(digit)
            else -> Unit
        }
    }

    fun onPinBackspace() {
        _state.update { st ->
            when (st.stage) {
                AuthStage.PIN -> st.copy(pin = st.pin.dropLast(1))
                AuthStage.SET_PIN ->
                    if (st.confirmingNewPin) st.copy(newPinConfirm = st.newPinConfirm.dropLast(1))
                    else st.copy(newPin = st.newPin.dropLast(1))
                else -> st
            }
        }
    }

    private fun appendPin(digit: Char) {
        val s = _state.value
        // Input is ignored while a login is in flight or after four digits are in. The fourth
        // digit triggers exactly one submitLogin.
        if (s.loading || s.pin.length >= PIN_LENGTH) return
        val next = s.pin + digit
        _state.update { it.copy(pin = next) }
        // `next` is used rather than re-reading state, so a concurrent edit cannot skip or double
        // the submit.
        if (next.length == PIN_LENGTH) submitLogin()
    }

    private fun appendSetPin(digit: Char) {
        val s = _state.value
        if (s.loading) return
        if (!s.confirmingNewPin) {
            if (s.newPin.length >= PIN_LENGTH) return
            val next = s.newPin + digit
            _state.update { it.copy(newPin = next) }
            // The switch to confirmation happens only on the fourth digit of the new PIN.
            // Backspace in the confirm phase never goes back to the first entry.
            if (next.length == PIN_LENGTH) _state.update { it.copy(confirmingNewPin = true) }
        } else {
            if (s.newPinConfirm.length >= PIN_LENGTH) return
            val next = s.newPinConfirm + digit
            _state.update { it.copy(newPinConfirm = next) }
            if (next.length == PIN_LENGTH) submitNewPin()
        }
    }

    fun backToPhone() {
        _state.update { it.copy(stage = AuthStage.PHONE, pin = "") }
    }

    // Тап «Поддержка» на экране входа: экран поддержки, «Назад» — к форме входа.
    fun openSupport() = _state.update { it.copy(stage = AuthStage.SUPPORT) }

    fun closeSupport() = _state.update { it.copy(stage = AuthStage.PHONE) }

    private fun submitLogin() {
        // The phone and pin are captured before launching, so edits made while the request is in
        // flight do not change what is sent.
        val s = _state.value
        AppLog.data("вход: телефон ${Redact.phone(s.fullPhone)}")
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            try {
                repository.login(s.fullPhone, s.pin)
                val me = repository.fetchMe()
                AppLog.data("вход выполнен")
                _state.update { it.copy(loading = false) }
                routeAfterMe(me, keepSplash = false)
            } catch (e: ApiException) {
                // The pin is cleared on failure, so the user types it again and a stale four-digit
                // pin cannot trigger SET_PIN later.
                _state.update { it.copy(loading = false, pin = "") }
                showApiError(e, credentials = true)
            } catch (e: NetworkException) {
                _state.update { it.copy(loading = false, pin = "") }
                showNetworkError()
            }
        }
    }

    private fun submitNewPin() {
        val s = _state.value
        if (s.newPin != s.newPinConfirm) {
            _state.update { it.copy(newPin = "", newPinConfirm = "", confirmingNewPin = false) }
            showError("PIN не совпал", "Коды не совпадают. Попробуйте ещё раз.")
            return
        }
        // s.pin here is the PIN used at login, which is kept in state for the forced-change gate.
        if (s.newPin == s.pin) {
            _state.update { it.copy(newPin = "", newPinConfirm = "", confirmingNewPin = false) }
            showError("Выберите другой PIN", "Новый PIN не должен совпадать с прежним.")
            return
        }
        val currentPin = s.pin
        val newPin = s.newPin
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            try {
                repository.changePin(currentPin, newPin)
                val me = repository.fetchMe()
                // The new PIN replaces pin, so a further mustChangePin from /me can still reach
                // SET_PIN.
                _state.update { it.copy(pin = newPin, newPin = "", newPinConfirm = "", confirmingNewPin = false, loading = false) }
                routeAfterMe(me, keepSplash = false)
            } catch (e: ApiException) {
                _state.update { it.copy(newPin = "", newPinConfirm = "", confirmingNewPin = false, loading = false) }
                showApiError(e, credentials = true)
            } catch (e: NetworkException) {
                _state.update { it.copy(newPin = "", newPinConfirm = "", confirmingNewPin = false, loading = false) }
                showNetworkError()
            }
        }
    }

    // ---- Обязательный гейт ----

    fun acceptPolicy() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            try {
                repository.acceptPolicy()
                val me = repository.fetchMe()
                _state.update { it.copy(loading = false) }
                routeAfterMe(me, keepSplash = false)
            } catch (e: ApiException) {
                _state.update { it.copy(loading = false) }
                showApiError(e)
            } catch (e: NetworkException) {
                _state.update { it.copy(loading = false) }
                showNetworkError()
            }
        }
    }

    // ---- Рабочий режим ----

    fun refreshMe() {
        // The refreshing flag blocks overlapping manual refreshes. pollVerificationStatus also
        // skips while it is set.
        if (_state.value.refreshing) return
        viewModelScope.launch {
            _state.update { it.copy(refreshing = true) }
            try {
                // В дев-режиме держим скелетон подольше (DevSettings), чтобы его было видно.
                if (devSettings.shimmerDelayEnabled.first())
                    delay(devSettings.shimmerDelayMs.first())
                val me = repository.fetchMe()
                _state.update { it.copy(refreshing = false) }
                routeAfterMe(me, keepSplash = false)
            } catch (e: ApiException) {
                _state.update { it.copy(refreshing = false) }
                showApiError(e)
            } catch (e: NetworkException) {
                _state.update { it.copy(refreshing = false) }
                showNetworkError()
            }
        }
    }

    // После смены автопродления патчим только autoRenew в текущем состоянии (мгновенно)
    // и фоном подтягиваем полный /me.
    fun applyAutoRenew(autoRenew: AutoRenewDto) {
        // Only autoRenew is patched, and nothing happens when me is null. The full /me from
        // reloadMe then overwrites it.
        _state.update { it.copy(me = it.me?.copy(autoRenew = autoRenew)) }
        reloadMe()
    }

    // Фоновая перезагрузка /me без спиннера и без показа ошибок — чтоб подтянуть свежее
    // состояние после локального действия.
    fun reloadMe() {
        viewModelScope.launch {
            try {
                val me = repository.fetchMe()
                routeAfterMe(me, keepSplash = false)
            } catch (_: ApiException) {
            } catch (_: NetworkException) {
            }
        }
    }

    /**
     * Фоновый опрос /me на рабочем экране, пока есть что ждать от сервера: открытые заявки
     * на изменение, активный заказ, выключенное формирование ЭПЛ или нет подписки/активного ТС.
     * Изменился ответ — обновляем [AuthUiState.me].
     */
    fun pollVerificationStatus() {
        val cur = _state.value
        if (cur.screen != AppScreen.MAIN || cur.refreshing) return
        val me = cur.me ?: return
        // Polling continues while anything can still change on the server: pending requests, an
        // active waybill, EPL formation turned off, or a missing subscription or active vehicle.
        val needsPoll = me.openChangeRequests.isNotEmpty()
            || me.activeWaybill != null
            || me.eplFormation?.enabled == false
            || !(me.subscription != null && me.activeVehicle != null)
        if (!needsPoll) return
        viewModelScope.launch {
            try {
                val fresh = repository.fetchMe()
                // Only a changed response is written, relying on equality of MeResponse, so
                // unchanged polls do not emit new state. Unlike reloadMe, this does not re-route
                // the screen.
                if (fresh != _state.value.me) _state.update { it.copy(me = fresh) }
            } catch (_: ApiException) {
                // Сбой сети/сервера: это фоновый опрос, не повод показывать диалог ошибки.
            } catch (_: NetworkException) {
            }
        }
    }

    // ---- Права доступа ----

    /**
     * Сигнал с экрана прав: если все права уже выданы — переходим на рабочий экран (MAIN);
     * нет — остаёмся на экране прав.
     */
    fun onPermissionsSatisfied() {
        if (_state.value.screen != AppScreen.PERMISSIONS) return
        // The MAIN screen is only entered once every permission is granted. The me saved by
        // routeAfterMe is reused with no new fetch.
        if (!permissionsManager.allGranted()) return
        _state.update { it.copy(screen = AppScreen.MAIN) }
        loadMedPointsIfNeeded()
    }

    private val _serviceMessagesRequests = MutableSharedFlow<String?>(extraBufferCapacity = 1)
    /** Просьбы показать сервисные сообщения (категория; null — любые). */
    val serviceMessagesRequests: Flow<String?> = _serviceMessagesRequests.asSharedFlow()

    fun requestServiceMessages(category: String?) {
        _serviceMessagesRequests.tryEmit(category)
    }

    private var notificationsAllowed: Boolean? = null

    /**
     * Сверяет, разрешены ли системные уведомления. Серверной конечной точки для этого нет, так
     * что итог только пишется в журнал — при [force] или при смене.
     */
    fun syncNotificationPosture(force: Boolean = false, onDone: () -> Unit = {}) {
        val allowed = permissionsManager.isGranted(AppPermission.NOTIFICATIONS)
        if (force || allowed != notificationsAllowed) {
            AppLog.info("PUSH", "системные уведомления ${if (allowed) "разрешены" else "запрещены"}")
        }
        notificationsAllowed = allowed
        onDone()
    }

    /** Подтверждение доставленных push: push-канала в приложении нет, остаётся запись в журнале. */
    fun ackDeliveredPushesNow(reason: String) {
        AppLog.info("PUSH", "подтверждение доставки ($reason): доставленных push нет")
    }

    /**
     * Постоянный гейт прав: если главный рабочий экран открыт и хоть одного нужного права нет —
     * уводим на [AppScreen.PERMISSIONS].
     */
    fun ensurePermissionsGate() {
        val snapshot = _state.value
        if (snapshot.screen != AppScreen.MAIN) return
        if (!permissionsManager.allGranted()) {
            _state.update { state -> state.copy(screen = AppScreen.PERMISSIONS) }
        }
    }

    private fun loadMedPointsIfNeeded() {
        // Loading happens once per session state: after the first successful load, later MAIN
        // entries skip the network. reloadMedPoints bypasses this check.
        if (_state.value.medPoints != null) return
        fetchMedPoints()
    }

    fun reloadMedPoints() = fetchMedPoints()

    private fun fetchMedPoints() {
        // The medPointsLoading flag keeps initial loads from overlapping. Refreshes use the
        // separate medPointsRefreshing flag.
        if (_state.value.medPointsLoading) return
        viewModelScope.launch {
            _state.update { it.copy(medPointsLoading = true) }
            try {
                val list = repository.fetchMedPoints()
                _state.update { it.copy(medPoints = list, medPointsLoading = false) }
            } catch (e: ApiException) {
                fallbackToCachedMedPoints()
            } catch (e: NetworkException) {
                fallbackToCachedMedPoints()
            }
        }
    }

    // Сбой загрузки точек: уже показанный список оставляем, иначе берём кеш.
    private suspend fun fallbackToCachedMedPoints() {
        val cached = repository.cachedMedPoints()
        // A list that is already shown is never replaced by the cache. A null cache leaves
        // medPoints null, so a later MAIN entry tries again.
        _state.update { it.copy(medPoints = it.medPoints ?: cached, medPointsLoading = false) }
    }

    // Дозапросить текущие координаты устройства для карты.
    fun refreshDeviceLocation() {
        viewModelScope.launch {
            val loc = locationProvider.current()
            _state.update { it.copy(location = loc) }
        }
    }

    // Свежий список точек плана мед. обеспечения + заодно текущие координаты устройства.
    fun refreshMedPoints() {
        if (_state.value.medPointsRefreshing) return
        viewModelScope.launch {
            _state.update { it.copy(medPointsRefreshing = true) }
            try {
                // В дев-режиме держим shimmer (карточки точек) дольше, чтобы его было видно.
                if (devSettings.shimmerDelayEnabled.first())
                    delay(devSettings.shimmerDelayMs.first())
                val list = repository.fetchMedPoints()
                // The location is read only after the list loads successfully, so a failed refresh
                // leaves the old location untouched.
                val cachedLocation = locationProvider.current()
                _state.update { it.copy(medPoints = list, medPointsRefreshing = false, location = cachedLocation) }
            } catch (_: ApiException) {
                _state.update { it.copy(medPointsRefreshing = false) }
            } catch (_: NetworkException) {
                _state.update { it.copy(medPointsRefreshing = false) }
            }
        }
    }

    fun logout() {
        // The loggingOut flag stops a second tap from starting another logout.
        if (_state.value.loggingOut) return
        AppLog.data("выход из аккаунта")
        viewModelScope.launch {
            _state.update { it.copy(loggingOut = true) }
            repository.logout()
            // The whole state is replaced rather than copied, so me, pin, medPoints and update
            // fields from the old session do not carry over.
            _state.value = AuthUiState(screen = AppScreen.AUTH, stage = AuthStage.PHONE)
        }
    }

    fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    // ---- Сборка состояния по /me ----

    private suspend fun routeAfterMe(me: MeResponse, keepSplash: Boolean, serverReached: Boolean = true) {
        // The 450 ms pause runs before any state change. Every caller that keeps the splash waits
        // this long even when /me answered instantly.
        if (keepSplash) delay(450) // дать сплешу отыграть: splash → auth transition
        // Сервер ответил — снимаем баннер «Нет соединения».
        if (serverReached && _state.value.serverUnreachable) {
            _state.update { it.copy(serverUnreachable = false) }
        }
        // A four-digit pin in state means the user has just typed it in this session. Without it a
        // forced PIN change cannot send the current PIN, so it goes back to the phone stage.
        val hasPin = _state.value.pin.length == PIN_LENGTH
        // Gate order matters. A forced PIN change wins over policy acceptance, and both come
        // before the permissions gate and MAIN.
        val gateStage = when {
            me.mustChangePin -> if (hasPin) AuthStage.SET_PIN else AuthStage.PHONE
            me.mustAcceptPolicy -> AuthStage.POLICY
            else -> null
        }
        if (gateStage != null) {
            _state.update {
                it.copy(screen = AppScreen.AUTH, stage = gateStage, newPin = "", newPinConfirm = "", confirmingNewPin = false, me = me)
            }
        } else if (permissionsManager.allGranted()) {
            _state.update { it.copy(screen = AppScreen.MAIN, me = me) }
            loadMedPointsIfNeeded()
        } else {
            // Гейт прав — после основных гейтов, до MAIN. [me] сохранён — MAIN при выдаче
            // прав подхватит его из стейта, лишний /me не нужен.
            _state.update { it.copy(screen = AppScreen.PERMISSIONS, me = me) }
        }
    }

    private fun showApiError(e: ApiException, credentials: Boolean = false) {
        val title = when {
            // isApiDisabled is checked before the status code, so a disabled service gets the
            // "Сервис недоступен" title whatever the code is.
            e.isApiDisabled -> "Сервис недоступен"
            e.code == 401 -> if (credentials) "Не удалось войти" else "Сессия истекла"
            e.code == 403 -> "Доступ заблокирован"
            e.code == 423 -> "Временная блокировка"
            e.code == 429 -> "Слишком много попыток"
            else -> "Ошибка"
        }
        val message = buildString {
            // The local invalid-credentials text is used only for a 401 at login whose server
            // message is the default one. A custom server message is kept.
            if (credentials && e.code == 401 && e.isDefaultMessage) append(INVALID_CREDENTIALS)
            else append(e.userMessage)
            // The time is shown as HH:mm for today and HH:mm dd.MM otherwise. For example, a block
            // ending tomorrow at 14:05 on 3 March reads "14:05 03.03".
            e.until?.formatUntil()?.let { append("\n\nПовторить можно после $it.") }
            e.retryAfter?.let { append("\n\nПовторите через $it сек.") }
        }
        showError(title, message)
    }

    /**
     * The value is parsed as an ISO-8601 instant and shown in the device zone. An unparseable
     * value yields null, and the line is left out.
     */
    private fun String.formatUntil(): String? = runCatching {
        val target = Instant.parse(this).atZone(ZoneId.systemDefault())
        val today = Instant.now().atZone(ZoneId.systemDefault()).toLocalDate()
        val format = if (target.toLocalDate() == today) DateTimeFormatter.ofPattern("HH:mm")
        else DateTimeFormatter.ofPattern("HH:mm dd.MM")
        target.format(format)
    }.getOrNull()

    private fun showNetworkError() = showError(
        "Нет соединения",
        "Нет соединения. Проверьте интернет и попробуйте снова.",
    )

    private fun showError(title: String, message: String) =
        _state.update { it.copy(error = ErrorDialogState(title, message)) }

    private companion object {
        // Тексты ошибок: отключённый сервис и неверные учётные данные (вместо типового
        // сообщения сервера при 401 на входе).
        const val API_DISABLED = "Сервис временно отключён администратором. Попробуйте позже."
        const val INVALID_CREDENTIALS = "Неверный телефон или PIN."

        // Бюджет СТАРТОВОГО сетевого этапа (проверка версии + сессия). Тихий сервер
        // не должен подвешивать приветственный экран: успел — дальше как обычно; не успел →
        // офлайн-вход из кеша + фоновое переподключение. Не влияет на интерактивные сетевые
        // действия (логин, подтверждения).
        const val STARTUP_NETWORK_BUDGET_MS = 10_000L

        // Пауза между попытками фонового автоподключения в офлайн-режиме.
        const val RECOVERY_INTERVAL_MS = 5_000L
    }
}
