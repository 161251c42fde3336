package ru.torreza.blackgroup.greeenway.data.repository

import okio.BufferedSink
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaType
import kotlinx.serialization.json.put
import kotlinx.serialization.json.buildJsonObject
import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import ru.torreza.blackgroup.greeenway.core.device.DeviceInfoProvider
import ru.torreza.blackgroup.greeenway.core.epl.EplStore
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter
import ru.torreza.blackgroup.greeenway.core.media.ExamVideoMuxer
import ru.torreza.blackgroup.greeenway.core.media.ImageCompressor
import ru.torreza.blackgroup.greeenway.core.storage.OfflineCache
import ru.torreza.blackgroup.greeenway.core.storage.ProfileCache
import ru.torreza.blackgroup.greeenway.core.storage.SecureTokenStorage
import ru.torreza.blackgroup.greeenway.core.upload.ExamType
import ru.torreza.blackgroup.greeenway.core.upload.StagedExamMeta
import ru.torreza.blackgroup.greeenway.core.upload.StagedPhoto
import ru.torreza.blackgroup.greeenway.core.upload.readExamMetaOrNull
import ru.torreza.blackgroup.greeenway.core.upload.writeExamMeta
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.ApiExecutor
import ru.torreza.blackgroup.greeenway.data.remote.ErrorParser
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppLatestResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.BalanceOperationsResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangePinRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangeRequestResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.InitiateWaybillResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.LoginRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.LogoutRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.MarkNotificationsReadRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MileagePolicyDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.NotificationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.NotificationsResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.PurchaseSubscriptionRequest
import ru.torreza.blackgroup.greeenway.data.remote.dto.PurchaseSubscriptionResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.RealtimeTicketDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.ServiceMessageDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionTierDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillOutsidePointsDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto

@Singleton
class AuthRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val api: MobileApi,
    private val tokenStorage: SecureTokenStorage,
    private val profileCache: ProfileCache,
    private val offlineCache: OfflineCache,
    // Чистится вместе с остальными локальными данными водителя.
    private val eplStore: EplStore,
    private val deviceInfoProvider: DeviceInfoProvider
) {
    suspend fun hasStoredSession(): Boolean = tokenStorage.hasSession()

    // null при любой ошибке — проверка обновления не должна ломать работу приложения.
    suspend fun checkAppUpdate(currentVersionCode: Int): AppLatestResponse? = runCatching {
        requireBody { api.appLatest(currentVersionCode = currentVersionCode) }
    }.getOrNull()

    // Заранее собираем сведения об устройстве. Сбор может упасть — это не должно ронять вызывающего.
    suspend fun warmUpDeviceInfo() {
        runCatching { deviceInfoProvider.get() }
    }

    suspend fun login(phone: String, pin: String) {
        // Device info is collected here without runCatching, so a failure aborts the login.
        // warmUpDeviceInfo is the call that tolerates failure.
        val response = requireBody { api.login(LoginRequest(phone, pin, deviceInfoProvider.get())) }
        // The session is saved only after a successful response with a body.
        tokenStorage.saveSession(
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            refreshExpiresAt = response.refreshExpiresAt
        )
    }

    suspend fun fetchMe(): MeResponse {
        val me = requireBody { api.me() }
        // Refresh the offline copy so the last-known state survives no connectivity.
        profileCache.save(me)
        return me
    }

    // Last successfully fetched /me, or null if we never got one.
    suspend fun cachedMe(): MeResponse? = profileCache.read()

    suspend fun fetchRealtimeTicket(): RealtimeTicketDto = requireBody { api.realtimeTicket() }

    // Последний успешный ответ кэшируем для работы без сети.
    suspend fun fetchMedPoints(): List<MedPointDto> {
        val points = requireBody { api.medPoints() }.points
        // The cache is overwritten even when the list is empty.
        offlineCache.saveMedPoints(points)
        return points
    }

    suspend fun cachedMedPoints(): List<MedPointDto> = offlineCache.readMedPoints().orEmpty()

    suspend fun fetchMileagePolicy(): MileagePolicyDto = requireBody { api.mileagePolicy() }

    suspend fun fetchServiceMessages(): List<ServiceMessageDto> = requireBody { api.serviceMessages() }

    suspend fun ackServiceMessage(id: String) {
        requireSuccess { api.ackServiceMessage(id) }
    }

    suspend fun changePin(currentPin: String, newPin: String) {
        requireSuccess { api.changePin(ChangePinRequest(currentPin, newPin)) }
    }

    suspend fun acceptPolicy() {
        requireSuccess { api.acceptPolicy(emptyMap()) }
    }

    suspend fun initiateWaybill(acceptMedOverage: Boolean = false): InitiateWaybillResponse =
        requireBody { initiateWaybillResponse(acceptMedOverage) }

    // The list is cached for offline viewing.
    suspend fun fetchWaybills(): List<WaybillDto> {
        val waybills = requireBody { api.waybills() }.items
        offlineCache.saveWaybills(waybills)
        return waybills
    }

    // Last successfully fetched waybill list, or null if never.
    suspend fun cachedWaybills(): List<WaybillDto>? = offlineCache.readWaybills()

    suspend fun checkWaybillOutsidePoints(): WaybillOutsidePointsDto =
        requireBody { api.waybillOutsidePoints() }

    suspend fun checkWaybillReadiness(): WaybillReadinessDto = requireBody { api.waybillReadiness() }

    suspend fun closeWaybill(id: String): WaybillDto = requireBody { api.closeWaybill(id) }

    // Переносит отснятый медосмотр в каталог заготовки (filesDir/exam_uploads/<examId>) и пишет meta.
    // Сведение видео со звуком выполняется позже, при отправке. sourceKey — путь исходного видео:
    // по нему повторный вызов узнаёт уже готовую заготовку.
    suspend fun stageMedExam(
        examId: String,
        videoFile: File,
        audioPcmFile: File?,
        sampleRate: Int,
        photos: Map<String, File>,
        complaints: String?
    ): File = withContext(Dispatchers.IO) {
        val dir = stagingDir(examId)
        val sourceKey = videoFile.absolutePath
        val videoOk = videoFile.exists() && videoFile.length() > 0
        // Идемпотентно: существующая заготовка от того же видео (или при отсутствии нового) остаётся как есть.
        val existing = dir.readExamMetaOrNull()
        // Reuse the existing staging when any of these holds: the new video is missing, the old
        // meta has no sourceKey, or it came from the same video path. Only a present, non-empty
        // video with a different source replaces an earlier staging.
        if (existing != null && (!videoOk || existing.sourceKey == null || existing.sourceKey == sourceKey)) return@withContext dir
        // Без видео отправлять нечего — просим пройти осмотр заново, ничего не трогая.
        if (!videoOk) throw ApiException(400, "Видео не найдено. Пройдите осмотр заново.")
        // Clear out leftovers of any earlier staging so that stale p*.jpg or raw files cannot mix
        // with the new capture.
        dir.deleteRecursively()
        dir.mkdirs()
        // Move the raw captures into the staging dir.
        val video = File(dir, "raw_video.mp4")
        videoFile.moveInto(video)
        // Audio is optional. An empty or missing PCM file is left behind, and rawAudio stays null.
        val audio = audioPcmFile?.takeIf { it.exists() && it.length() > 0 }?.let {
            File(dir, "raw_audio.pcm").also { f -> it.moveInto(f) }
        }
        // Photos are renamed by position (p0.jpg, p1.jpg, …) in the map's iteration order. The
        // label survives only as the kind, which the upload later sends as the multipart field
        // name.
        val photoMeta = photos.entries.mapIndexed { index, (label, file) ->
            val target = File(dir, "p$index.jpg")
            file.moveInto(target)
            StagedPhoto(kind = label, file = target.name)
        }
        val meta = StagedExamMeta(
            type = ExamType.MED,
            examId = examId,
            complaints = complaints,
            rawVideo = video.name,
            rawAudio = audio?.name,
            sampleRate = sampleRate,
            photos = photoMeta,
            sourceKey = sourceKey
        )
        // Meta is written last. If the process dies mid-move, no meta exists, readExamMetaOrNull
        // returns null, and the next call restages.
        dir.writeExamMeta(meta)
        dir
    }

    // Сохраняет фотоконтроль так же, как медосмотр: снимки сжимаются в JPEG и кладутся в каталог
    // заготовки. sourceKey — перечень исходных URI, по нему повторный вызов узнаёт готовую заготовку.
    suspend fun stagePhotoControl(
        examId: String,
        photos: Map<String, Uri>,
        mileage: Int
    ): File = withContext(Dispatchers.IO) {
        val dir = stagingDir(examId)
        // The key depends on both labels and URIs in iteration order. For example, {front=u1,
        // back=u2} gives "front=u1|back=u2". Reordering the same photos therefore gives a
        // different key and forces a restage.
        val sourceKey = photos.entries.joinToString("|") { "${it.key}=${it.value}" }
        val existing = dir.readExamMetaOrNull()
        // Unlike the med exam, there is no "source missing" escape here. Any different key always
        // rebuilds the staging.
        if (existing != null && (existing.sourceKey == null || existing.sourceKey == sourceKey)) return@withContext dir
        dir.deleteRecursively()
        dir.mkdirs()
        val photoFiles = photos.entries.mapIndexed { index, entry ->
            val bytes = ImageCompressor.compressToJpeg(context, entry.value)
            // An empty byte array is how ImageCompressor's result is treated as unreadable here.
            // The exception leaves a half-filled directory without meta, so a retry rebuilds it.
            if (bytes.isEmpty()) {
                // Каждый снимок обязан читаться — иначе заготовка ушла бы неполной.
                throw ApiException(400, "Не удалось прочитать фотографию.")
            }
            val target = File(dir, "p$index.jpg")
            target.writeBytes(bytes)
            StagedPhoto(kind = entry.key, file = target.name)
        }
        val meta = StagedExamMeta(
            type = ExamType.PHOTO_CONTROL,
            examId = examId,
            mileage = mileage,
            photos = photoFiles,
            sourceKey = sourceKey,
        )
        dir.writeExamMeta(meta)
        dir
    }

    // Отправляет подготовленную заготовку. Медосмотр перед отправкой сводится в один mp4.
    // Если сервер уже принял эту сдачу, повторно ничего не шлём.
    suspend fun uploadStagedExam(
        dir: File,
        onPreparing: () -> Unit = {},
        onProgress: (Float) -> Unit,
    ) {
        withContext(Dispatchers.IO) {
            // Without readable meta nothing is sent, and the directory is left in place.
            val meta = dir.readExamMetaOrNull() ?: return@withContext
            // The acceptance check runs before muxing, so an already-accepted exam skips the
            // expensive mux and the upload.
            if (!submissionAlreadyAccepted(meta.type, meta.examId)) {
                val staged = when (meta.type) {
                    ExamType.MED -> {
                        onPreparing()
                        muxStagedMedExam(dir, meta)
                    }
                    ExamType.PHOTO_CONTROL -> meta
                }
                // The payload part carries the text fields; photo parts are named by their kind.
                val payload = buildJsonObject {
                    staged.complaints?.let { put("complaints", it) }
                    staged.mileage?.let { put("mileage", it) }
                }.toString().toRequestBody("application/json".toMediaType())
                val files = listOfNotNull(staged.video?.let { File(dir, it) }) + staged.photos.map { File(dir, it.file) }
                val reporter = UploadReporter(files.sumOf { it.length() }, onProgress)
                val photoParts = staged.photos.map { photo ->
                    MultipartBody.Part.createFormData(
                        photo.kind,
                        photo.file,
                        File(dir, photo.file).countingBody("image/jpeg", photoUploadCallback(reporter)),
                    )
                }
                onProgress(0f)
                when (staged.type) {
                    ExamType.MED -> {
                        val name = staged.video ?: throw ApiException(400, "Видео не найдено. Пройдите осмотр заново.")
                        val videoPart = MultipartBody.Part.createFormData(
                            "video",
                            name,
                            File(dir, name).countingBody("video/mp4", videoUploadCallback(reporter)),
                        )
                        requireBody { submitMedExamResponse(staged, videoPart, photoParts, payload) }
                    }
                    ExamType.PHOTO_CONTROL -> requireBody { submitPhotoControlResponse(staged, photoParts, payload) }
                }
                onProgress(1f)
            }
            // Reached only when the exam was already accepted or the upload succeeded. Any
            // exception above leaves the staging intact for a retry.
            dir.deleteRecursively()
        }
    }

    // Принял ли сервер уже эту сдачу: смотрим осмотры активного путевого листа. При ошибке сети — false.
    private suspend fun submissionAlreadyAccepted(
        type: ExamType,
        examId: String,
    ): Boolean {
        // fetchMe also refreshes the profile cache as a side effect. Any failure, network or API,
        // counts as "not accepted", so the exam is uploaded again.
        val activeWaybill = runCatching { fetchMe() }
            .getOrNull()
            ?.activeWaybill
            ?: return false

        return when (type) {
            ExamType.MED -> {
                // A MED exam counts as accepted when its id matches and its status is anything
                // other than "draft".
                activeWaybill.med?.let { it.id == examId && it.status != "draft" } == true
            }

            ExamType.PHOTO_CONTROL -> {
                // A photo control counts as accepted only once the server reports submittedAt for
                // the same id.
                activeWaybill.photoControl?.let { it.id == examId && it.submittedAt != null } == true
            }
        }
    }

    // Сводит сырое видео и PCM-звук в video.mp4, обновляет meta и удаляет сырые файлы.
    private fun muxStagedMedExam(dir: File, meta: StagedExamMeta): StagedExamMeta {
        // A retry after a failed upload finds the video already prepared and sends it as it is.
        if (meta.rawVideo == null && meta.video != null) return meta
        val rawVideo = meta.rawVideo?.let { File(dir, it) }
        if (rawVideo == null || !rawVideo.exists() || rawVideo.length() == 0L) {
            throw ApiException(400, "Видео не найдено. Пройдите осмотр заново.")
        }
        val rawAudioFile = meta.rawAudio?.let { File(dir, it) }?.takeIf { it.exists() && it.length() > 0 }
        val outFile = File(dir, "video.mp4")
        // When meta has no sample rate, 44100 is passed to the muxer.
        if (rawAudioFile == null || !ExamVideoMuxer.mux(rawVideo, rawAudioFile, meta.sampleRate ?: AudioLevelMeter.SAMPLE_RATE, outFile)) {
            // No audio or the mux failed: ship the raw video as is.
            outFile.delete()
            // renameTo can fail, for example across filesystems, so copying is the fallback. When
            // the copy path is taken, rawVideo is removed below.
            if (!rawVideo.renameTo(outFile)) rawVideo.copyTo(outFile, overwrite = true)
        }
        // Meta is rewritten to point at video.mp4 before the raw files are deleted, so meta never
        // references a file that has already been removed.
        val staged = meta.copy(video = outFile.name, rawVideo = null, rawAudio = null)
        dir.writeExamMeta(staged)
        // Сырые файлы больше не нужны; неудачное удаление не мешает отправке.
        runCatching {
            rawVideo.delete()
            rawAudioFile?.delete()
        }
        return staged
    }

    private fun stagingDir(examId: String): File =
        File(File(context.filesDir, "exam_uploads"), examId.replace(Regex("[^A-Za-z0-9_-]"), "_"))

    // Перемещает файл; если rename не удался — копирует и удаляет исходник.
    private fun File.moveInto(dest: File) {
        // Delete dest first because renameTo may fail when the target exists. The copy uses
        // overwrite anyway.
        dest.delete()
        if (!renameTo(dest)) {
            copyTo(dest, overwrite = true)
            // The source is deleted only after a successful copy. A failing copyTo throws and
            // keeps the original.
            delete()
        }
    }

    suspend fun fetchSubscriptionTiers(): List<SubscriptionTierDto> =
        requireBody { api.subscriptionTiers() }

    suspend fun purchaseSubscription(tierId: String): PurchaseSubscriptionResponse =
        requireBody { api.purchaseSubscription(PurchaseSubscriptionRequest(tierId)) }

    suspend fun setAutoRenew(enabled: Boolean): AutoRenewDto =
        requireBody { api.setAutoRenew(AutoRenewRequest(enabled)) }

    // The first page is cached so the feed is available offline.
    suspend fun fetchNotifications(limit: Int? = null, offset: Int? = null): NotificationsResponse {
        val response = requireBody { api.notifications(limit, offset) }
        // Only the first page (offset null or 0) replaces the cache. Later pages never overwrite
        // it.
        if (offset == null || offset == 0) offlineCache.saveNotifications(response.items)
        return response
    }

    // Last successfully fetched first page, or null if never.
    suspend fun cachedNotifications(): List<NotificationDto>? = offlineCache.readNotifications()

    // Marks everything when [ids] is null, otherwise just the given ones. The cached first page is
    // updated locally so an offline read doesn't show them as unread.
    suspend fun markNotificationsRead(ids: List<String>? = null) {
        requireBody { api.markNotificationsRead(MarkNotificationsReadRequest(ids)) }
        // Runs only after the server call succeeded. If nothing is cached, there is nothing to
        // update.
        val cached = offlineCache.readNotifications() ?: return
        val markedIds = ids?.toSet()
        // With ids null, every cached item becomes read. Otherwise only items whose id is in the
        // set change. Already-read items are kept as they are.
        offlineCache.saveNotifications(cached.map { n ->
            if (n.read || (markedIds != null && n.id !in markedIds)) n else n.copy(read = true)
        })
    }

    suspend fun fetchBalanceOperations(limit: Int? = null, cursor: String? = null): BalanceOperationsResponse =
        requireBody { api.balanceOperations(limit, cursor) }

    // Revoke the refresh token on the server (best-effort), then wipe the device's local copy.
    suspend fun logout() {
        val refreshToken = tokenStorage.getRefreshToken()
        if (refreshToken != null) {
            // A failed revoke, whether network or API error, is ignored. Local data is wiped
            // regardless.
            runCatching { api.logout(LogoutRequest(refreshToken)) }
        }
        wipeLocalData()
    }

    // Wipe the device's local copy of the driver's data WITHOUT touching the server session.
    suspend fun clearSession() {
        wipeLocalData()
    }

    private suspend fun wipeLocalData() {
        // Tokens and profile are cleared outside runCatching, so a failure here propagates and the
        // wipe stops before the offline caches are touched.
        tokenStorage.clear()
        profileCache.clear()
        // Best-effort: a failed cache wipe must not block the caller.
        runCatching { offlineCache.clear() }
        runCatching { eplStore.clearCache() }
        AppLog.data("локальные данные водителя очищены")
    }

    // ─────────────────────────── internals ───────────────────────────

    // A 2xx response without a body is reported as a server error.
    internal suspend fun <T> requireBody(call: suspend () -> Response<T>): T {
        val response = execute(call)
        // ErrorParser turns the non-2xx response into an ApiException. It is logged and then
        // thrown.
        if (!response.isSuccessful) throw ErrorParser.parse(response).also(::logApiError)
        // The exception carries the actual 2xx code (for example 200 or 204), not an error code.
        return response.body() ?: throw ApiException(response.code(), "Пустой ответ сервера.")
    }

    private suspend fun requireSuccess(call: suspend () -> Response<Unit>) {
        val response = execute(call)
        if (!response.isSuccessful) throw ErrorParser.parse(response).also(::logApiError)
    }

    private fun logApiError(e: ApiException) {
        AppLog.warn(
            "NET",
            "ошибка API ${e.code}${e.status?.let { " · $it" } ?: ""}: ${e.userMessage}"
        )
    }

    // Centralizes transport handling: plain I/O failures become [NetworkException], but
    // cancellation and our own [ApiException] always propagate.
    private suspend fun <T> execute(call: suspend () -> Response<T>): Response<T> = try {
        call()
    } catch (e: ApiException) {
        throw e
    } catch (e: CancellationException) {
        throw e
    } catch (e: IOException) {
        throw NetworkException(e)
    } catch (e: Throwable) {
        // Anything else is a malformed response: log the cause, show a generic message.
        AppLog.error("некорректный ответ сервера: ${e.javaClass.simpleName}", e)
        // Code 0 marks a failure with no HTTP status, as opposed to a real server error code.
        throw ApiException(ApiExecutor.RESPONSE_PARSE_ERROR_CODE, "Некорректный ответ сервера.")
    }

    /** Тело файла, которое сообщает [onBytes] о каждой отправленной порции. */
    private fun File.countingBody(type: String, onBytes: (Long) -> Unit): RequestBody = object : RequestBody() {
        override fun contentType() = type.toMediaType()
        override fun contentLength() = length()
        override fun writeTo(sink: BufferedSink) {
            inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    sink.write(buffer, 0, n)
                    onBytes(n.toLong())
                }
            }
        }
    }
}
