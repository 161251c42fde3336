package ru.torreza.blackgroup.greeenway.ui.main.waybill

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.core.location.LocationProvider
import ru.torreza.blackgroup.greeenway.core.location.distanceTo
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.upload.ExamUploadManager
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MileagePolicyDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository
import ru.torreza.blackgroup.greeenway.ui.procedure.MedExamResult
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureMode
import ru.torreza.blackgroup.greeenway.ui.procedure.TechExamResult

/**
 * Radius in metres, used when a point has none of its own.
 */
internal const val DEFAULT_POINT_RADIUS_M = 200.0

/** Статусы, при которых формирование ПЛ заблокировано. */
private val FORMATION_BLOCK_STATUSES = setOf("epl-formation-disabled", "branch-unavailable", "branch-disabled")
/** Статусы исчерпанного лимита. */
private val SUBSCRIPTION_LIMIT_STATUSES = setOf("med-limit-reached", "tech-limit-reached")
/** Статусы недоступности сервиса. */
private val SERVICE_UNAVAILABLE_STATUSES = setOf("medcenter-unavailable", "issuing-paused")

@HiltViewModel
class WaybillViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val uploadManager: ExamUploadManager,
    private val locationProvider: LocationProvider,
) : ViewModel() {

    var session by mutableStateOf<ProcedureSession?>(null)
        private set

    /** true пока идёт инициация ПЛ (защита от двойного нажатия). */
    var initiating by mutableStateOf(false)
        private set

    /** true пока идёт закрытие ПЛ. */
    var closing by mutableStateOf(false)
        private set

    /** Сбрасывает transient UI-флаги, readiness и активную сессию. */
    fun reset() {
        session = null
        readiness = null
        initiating = false
        closing = false
    }

    /** Состояние гейт-проверки готовности (null — ещё не загружено). */
    var readiness by mutableStateOf<WaybillReadinessDto?>(null)
        private set

    /** Политика расчёта пробега (null — не загружена или не удалось загрузить). */
    var mileagePolicy by mutableStateOf<MileagePolicyDto?>(null)
        private set

    /** Освежает readiness; при ошибке оставляет прежнее значение. */
    fun refreshReadiness() {
        viewModelScope.launch {
            runCatching { repository.checkWaybillReadiness() }.getOrNull()?.let { readiness = it }
        }
    }

    /**
     * Старт полной процедуры: проверка readiness, гео-проверка, инициация ПЛ,
     * создание сессии, загрузка политики пробега.
     *
     * [acceptMedOverage] — повторный вызов после согласия на доплату сверх медицинского пакета.
     */
    fun startFullProcedure(
        medPoints: List<MedPointDto>?,
        acceptMedOverage: Boolean = false,
        onAlreadyExists: () -> Unit,
        onFormationDisabled: () -> Unit,
        onNeedSubscription: () -> Unit,
        onOutsidePointsBlocked: () -> Unit,
        onLocationUnavailable: () -> Unit,
        onSubscriptionLimit: (String) -> Unit,
        onDailyLimit: (String, String?) -> Unit,
        onServiceUnavailable: (String, String) -> Unit,
        onMedOverageRequired: (price: String) -> Unit,
        onMedOverageInsufficient: (requiredRubles: String, shortRubles: String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // A second tap while initiation runs, or while a session already exists, is dropped here;
        // initiating is set inside the coroutine, so this check and the launch both run on the
        // main thread before another tap can arrive.
        if (initiating || session != null) return
        AppLog.data(if (acceptMedOverage) "инициация ПЛ сверх пакета" else "инициация ПЛ")
        viewModelScope.launch {
            initiating = true
            try {
                val ready = repository.checkWaybillReadiness()
                readiness = ready
                // When the server reports not ready, no callback fires; the UI is expected to
                // react to the readiness state that was just stored.
                if (!ready.ready) return@launch

                // Вне точек осмотра или без известной позиции — спрашиваем сервер,
                // разрешён ли ПЛ вне точек.
                val geo = checkGeo(medPoints)
                // Only INSIDE skips the server policy call; both OUTSIDE and UNKNOWN need
                // permission, and the blocking callback then depends on which of the two it was.
                if (geo != GeoCheck.INSIDE) {
                    val policy = repository.checkWaybillOutsidePoints()
                    if (!policy.allowed) {
                        if (geo == GeoCheck.OUTSIDE) onOutsidePointsBlocked() else onLocationUnavailable()
                        return@launch
                    }
                }
                val resp = repository.initiateWaybill(acceptMedOverage)
                session = ProcedureSession(
                    medExamId = resp.medExamId,
                    photoControlId = resp.photoControlId,
                    mode = ProcedureMode.FULL,
                )
                AppLog.data("ПЛ инициирован (ДМО + фотоконтроль)")
                loadMileagePolicy()
            } catch (e: ApiException) {
                // Order matters: every specific 403 status must be tested before the bare 403
                // branch, which otherwise swallows them all as a missing subscription.
                when {
                    e.code == 409 -> onAlreadyExists()
                    e.code == 403 && e.status in FORMATION_BLOCK_STATUSES -> onFormationDisabled()
                    // Лимит тарифа: текст для диалога берётся из description, иначе userMessage.
                    e.code == 403 && e.status in SUBSCRIPTION_LIMIT_STATUSES ->
                        onSubscriptionLimit(e.description ?: e.userMessage)
                    // Мед-гейт: заход сверх медицинского пакета — диалог доплаты;
                    // после согласия повторный вызов с acceptMedOverage = true.
                    e.code == 403 && e.status == "med-overage-required" ->
                        onMedOverageRequired(e.price.orEmpty())
                    // The same price field is passed as the required amount, and shortBy as the
                    // missing amount; the user is not offered a retry here.
                    e.code == 403 && e.status == "med-overage-insufficient-funds" ->
                        onMedOverageInsufficient(e.price.orEmpty(), e.shortBy.orEmpty())
                    // Суточный лимит ПЛ: текст из description и время сброса.
                    e.code == 403 && e.status == "daily-limit-reached" ->
                        onDailyLimit(e.description ?: e.userMessage, e.resetAt)
                    // Прочий 403 — нет подписки.
                    e.code == 403 -> onNeedSubscription()
                    // A 422 with a status from this set is reported as a service outage; any other
                    // 422 only refreshes readiness with no message.
                    e.code == 422 && e.status in SERVICE_UNAVAILABLE_STATUSES ->
                        onServiceUnavailable(e.userMessage, e.description ?: e.userMessage)
                    // Прочий 422 — освежаем readiness.
                    e.code == 422 -> refreshReadiness()
                    else -> onError(e.userMessage)
                }
            } catch (e: NetworkException) {
                onError("Нет соединения. Проверьте интернет и попробуйте снова.")
            } finally {
                // Runs on every exit path, including the early returns for not ready and blocked
                // geo, so the button is always re-enabled.
                initiating = false
            }
        }
    }

    /** INSIDE — позиция в радиусе хотя бы одной точки осмотра.
     *  OUTSIDE — позиция известна, но вне всех точек.
     *  UNKNOWN — нет точек, нет точной геолокации или не удалось получить позицию. */
    private suspend fun checkGeo(points: List<MedPointDto>?): GeoCheck {
        // With no points known, the position is never read, so the server decides.
        if (points.isNullOrEmpty()) return GeoCheck.UNKNOWN
        if (!locationProvider.hasPreciseLocation()) return GeoCheck.UNKNOWN
        // A null position counts as UNKNOWN rather than OUTSIDE, so the user gets the
        // location-unavailable message instead of the outside-points one.
        val here = locationProvider.current() ?: return GeoCheck.UNKNOWN
        // Радиус точки по умолчанию — 200 м.
        val inside = points.any { pt ->
            here.distanceTo(pt.latitude, pt.longitude) <= (pt.radiusM ?: DEFAULT_POINT_RADIUS_M)
        }
        return if (inside) GeoCheck.INSIDE else GeoCheck.OUTSIDE
    }

    /** Загружает политику пробега; при ошибке — null. */
    private fun loadMileagePolicy() {
        viewModelScope.launch {
            // Each call replaces the previous policy, and a failure overwrites an older value with
            // null.
            mileagePolicy = runCatching { repository.fetchMileagePolicy() }.getOrNull()
        }
    }

    /** Восстанавливает сессию для пересъёмки, если активной сессии нет. */
    fun startReshoot(mode: ProcedureMode, medExamId: String?, photoControlId: String?) {
        // An active session is kept as is; the reshoot ids are ignored in that case.
        if (session != null) return
        session = ProcedureSession(medExamId, photoControlId, mode)
        // Политика пробега нужна только при фотоконтроле.
        if (photoControlId != null) loadMileagePolicy()
    }

    fun endProcedure() { session = null }

    /** Закрыть действующий ПЛ. 404/409 тоже считаются успехом. */
    fun closeWaybill(
        waybillId: String,
        onClosed: () -> Unit,
        onError: (String) -> Unit,
    ) {
        if (closing) return
        AppLog.data("закрытие ПЛ")
        viewModelScope.launch {
            closing = true
            try {
                repository.closeWaybill(waybillId)
                AppLog.data("ПЛ закрыт")
                onClosed()
            } catch (e: ApiException) {
                // 404 and 409 mean the waybill is already gone or closed, so the screen proceeds
                // as if this call had closed it.
                if (e.code == 404 || e.code == 409) onClosed() else onError(e.userMessage)
            } catch (e: NetworkException) {
                onError("Нет соединения. Проверьте интернет и попробуйте снова.")
            } finally {
                closing = false
            }
        }
    }

    // ─── Сдача осмотров ──────────────────────────────────────────────────

    /** Возвращает Result<Unit>: ApiException и прочие ошибки подготовки
     *  маппятся в Result.failure, отмена корутины пробрасывается. */
    suspend fun submitMed(
        result: MedExamResult,
        onProgress: (Float) -> Unit = {},
    ): Result<Unit> {
        // A missing session or a session without a med exam id, such as a photo-control-only
        // reshoot, fails before any upload work starts.
        val medExamId = session?.medExamId
            ?: return Result.failure(Exception("Осмотр недоступен. Начните процедуру заново."))
        AppLog.data("отправка ДМО")
        return try {
            // Гасим незавершённую загрузку прошлой попытки с тем же id.
            uploadManager.cancelAndAwait(medExamId)
            val file = repository.stageMedExam(
                medExamId,
                result.video,
                result.audioPcm,
                result.sampleRate,
                result.photos,
                result.complaints,
            )
            uploadManager.enqueueAndAwait(medExamId, file, onProgress)
        } catch (e: CancellationException) {
            // Отмену не превращаем в Failure.
            throw e
        } catch (e: ApiException) {
            // The server text is kept for API errors; any other failure while staging or uploading
            // gets the generic retry message.
            Result.failure(Exception(e.userMessage))
        } catch (e: Exception) {
            Result.failure(Exception("Не удалось подготовить данные осмотра. Попробуйте ещё раз."))
        }
    }

    suspend fun submitTech(
        result: TechExamResult,
        onProgress: (Float) -> Unit = {},
    ): Result<Unit> {
        // Fails when the session was created without a photo control id, for example a med-only
        // reshoot.
        val photoControlId = session?.photoControlId
            ?: return Result.failure(Exception("Фотоконтроль недоступен. Начните процедуру заново."))
        AppLog.data("отправка фотоконтроля")
        return try {
            // См. submitMed: cancel-and-await перед стейджингом.
            uploadManager.cancelAndAwait(photoControlId)
            val file = repository.stagePhotoControl(
                photoControlId,
                result.photos,
                result.mileage,
            )
            uploadManager.enqueueAndAwait(photoControlId, file, onProgress)
        } catch (e: CancellationException) {
            // См. submitMed: отмену только пробрасываем.
            throw e
        } catch (e: ApiException) {
            Result.failure(Exception(e.userMessage))
        } catch (e: Exception) {
            Result.failure(Exception("Не удалось подготовить данные осмотра. Попробуйте ещё раз."))
        }
    }

}
