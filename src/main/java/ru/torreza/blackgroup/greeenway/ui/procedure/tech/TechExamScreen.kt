/*
 * A Compose screen that collects a vehicle photo check: five camera shots (front, rear, both
 * sides, dashboard) and a mileage reading checked against an optional policy. Each shot goes
 * through `take`, which records the pending kind and file `Uri` and then starts the camera. The
 * launcher callback reads that pending pair and either stores the file in the `photos` map or
 * deletes it. Pressing the button sets `submitting`, and the whole composable switches to an
 * upload branch. That branch calls `onSubmit` once per `attempt` and shows progress, or shows an
 * error with a retry.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.tech

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torreza.blackgroup.greeenway.data.remote.dto.MileagePolicyDto
import ru.torreza.blackgroup.greeenway.ui.components.PhotoTile
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.components.createPhotoUri
import ru.torreza.blackgroup.greeenway.ui.components.deletePhotoFile
import ru.torreza.blackgroup.greeenway.ui.components.photoHasContent
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureError
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureScaffold
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureUploading
import ru.torreza.blackgroup.greeenway.ui.procedure.TechExamResult
import ru.torreza.blackgroup.greeenway.ui.procedure.rememberUploadStalled

/**
 * Экран фотоконтроля авто: пять фото обзора и пробег. Собранный [TechExamResult] уходит в [onSubmit];
 * при успехе вызывается [onDone], [onClose] закрывает экран.
 */
@Composable
fun TechExamScreen(
    mileagePolicy: MileagePolicyDto?,
    onSubmit: suspend (TechExamResult, (Float) -> Unit) -> Result<Unit>,
    onClose: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    // Photos are keyed by kind strings from `ALL_KINDS` and saved across recreation through
    // `PhotosSaver`, so taken shots survive rotation.
    val photos = rememberSaveable(saver = PhotosSaver) { mutableStateMapOf<String, Uri>() }
    var mileage by rememberSaveable { mutableStateOf("") }
    // The pending kind and `Uri` are saveable because the launcher callback needs them after
    // returning from the camera, even if the activity was recreated meanwhile.
    var pendingKind by rememberSaveable { mutableStateOf<String?>(null) }
    var pendingUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Held only with `remember`, so after recreation it starts false again.
    var cameraOpen by remember { mutableStateOf(false) }
    // Not saveable: after recreation the screen shows the form again rather than resuming an
    // upload.
    var submitting by remember { mutableStateOf(false) }

    // Флаг результата камеры не проверяется: снимок принимается, если файл не пустой.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { _ ->
            val kind = pendingKind
            val uri = pendingUri
            // The file is checked for content because the camera's success flag is ignored, so an
            // empty file is how a cancelled capture shows up.
            val hasContent = uri != null && photoHasContent(context, uri)
            if (kind != null && uri != null && hasContent) {
                // On a retake the previous file for this kind is deleted, unless it is the very
                // same `Uri`, before the new one replaces it in the map.
                photos[kind]?.takeIf { it != uri }?.let { deletePhotoFile(context, it) }
                photos[kind] = uri
            } else {
                // A cancelled or empty capture discards the freshly created file, so unused files
                // do not pile up.
                uri?.let { deletePhotoFile(context, it) }
            }
            // The pending state is cleared on both paths, so the next `take` starts from a clean
            // slate.
            pendingKind = null
            pendingUri = null
            cameraOpen = false
        }
    fun take(kind: String) {
        // Taps are ignored while a capture is in progress; otherwise a second tap would overwrite
        // `pendingKind` and `pendingUri` before the first result arrives.
        if (cameraOpen) return
        cameraOpen = true
        val uri = createPhotoUri(context)
        // `pendingKind` and `pendingUri` must be set before `launch`, because the result callback
        // reads them.
        pendingKind = kind
        pendingUri = uri
        launcher.launch(uri)
    }

    val mileageError = techMileageError(mileage, mileagePolicy)
    // Submitting needs all five kinds present and a valid mileage. A blank mileage yields no error
    // but still disables the button through `isNotBlank`.
    val canSubmit = ALL_KINDS.all { photos.containsKey(it) } && mileage.isNotBlank() && mileageError == null

    if (submitting) {
        var error by remember { mutableStateOf<String?>(null) }
        var progress by remember { mutableStateOf<Float?>(null) }
        // `attempt` keys the `LaunchedEffect`, so incrementing it cancels nothing finished and
        // starts a fresh upload.
        var attempt by remember { mutableStateOf(0) }
        val stalled = rememberUploadStalled(progress, attempt)
        LaunchedEffect(attempt) {
            // `error` and `progress` are reset first, so a retry shows the uploading view instead
            // of the previous error.
            error = null
            progress = null
            // `photos.toMap()` passes a plain map rather than the state map. Reaching this point
            // requires `mileageError == null`, and at most nine digits always fit an `Int`, so the
            // `0` fallback is not hit from the button.
            val outcome =
                onSubmit(
                    TechExamResult(photos.toMap(), mileage.toIntOrNull() ?: 0),
                    { p -> progress = p },
                )
            // On success `onDone` runs. On failure the exception message is shown, or a generic
            // connectivity message if it has none.
            if (outcome.isSuccess) onDone()
            outcome.exceptionOrNull()?.let {
                error = it.message ?: "Не удалось отправить данные. Проверьте интернет."
            }
        }
        // Copied into a local `val` so the nullable state can be smart-cast.
        val errorMessage = error
        if (errorMessage == null) {
            ProcedureUploading(
                progress = progress,
                title = "Отправляем фотоконтроль…",
                detail =
                    "Идёт загрузка фотографий. Можно свернуть приложение — отправка продолжится в фоне.",
                stalled = stalled,
            )
        } else {
            // The retry lambda bumps `attempt`, which relaunches the effect above. `onClose`
            // leaves the screen.
            ProcedureError(errorMessage, onClose, { attempt++ })
        }
        // The early return keeps the form from being drawn while submitting.
        return
    }

    ProcedureScaffold("Фотоконтроль авто", onClose = onClose) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                modifier = Modifier.fillMaxWidth(),
            ) { ComposableSingletonsTechExamScreen.intro() }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Each tile in the row gets weight 1, so the two share the width equally. Removing
                // a photo also deletes its file.
                ROW_TOP.forEach { p ->
                    PhotoTile(p.title, p.hint, photos[p.kind], { take(p.kind) }, {
                        photos.remove(p.kind)?.let { deletePhotoFile(context, it) }
                    }, modifier = Modifier.weight(1f))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                ROW_BOTTOM.forEach { p ->
                    PhotoTile(p.title, p.hint, photos[p.kind], { take(p.kind) }, {
                        photos.remove(p.kind)?.let { deletePhotoFile(context, it) }
                    }, modifier = Modifier.weight(1f))
                }
            }
            // The dashboard tile has no weight and takes a row of its own.
            PhotoTile(DASHBOARD.title, DASHBOARD.hint, photos[DASHBOARD.kind], { take(DASHBOARD.kind) }, {
                photos.remove(DASHBOARD.kind)?.let { deletePhotoFile(context, it) }
            })

            Text(
                buildAnnotatedString {
                    append("Приборная панель фотографируется ")
                    withStyle(SpanStyle(color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)) {
                        append("только")
                    }
                    append(" при запущенном ДВС")
                },
                fontSize = 13.sp,
                lineHeight = 18.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            // A validation error takes precedence over the last known mileage hint. With no policy
            // and no error, the supporting slot is left empty.
            val supporting: (@Composable () -> Unit)? =
                when {
                    mileageError != null -> { { Text(mileageError) } }
                    mileagePolicy?.currentMileage != null -> { { Text("Последний известный пробег: ${formatKm(mileagePolicy.currentMileage)} км") } }
                    else -> null
                }
            OutlinedTextField(
                value = mileage,
                onValueChange = { mileage = it.filter(Char::isDigit).take(9) },
                singleLine = true,
                label = { Text("Итоговый пробег, км") },
                suffix = { Text("км") },
                supportingText = supporting,
                isError = mileageError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            PrimaryButton("Продолжить", { submitting = true }, enabled = canSubmit)
        }
    }
}

private val ROW_TOP =
    listOf(
        TechPhoto("front", "Вид спереди", "Капот и фары в кадре"),
        TechPhoto("rear", "Вид сзади", "Багажник и фонари в кадре"),
    )

private val ROW_BOTTOM =
    listOf(
        TechPhoto("left", "Левый бок", "Сторона целиком"),
        TechPhoto("right", "Правый бок", "Сторона целиком"),
    )

private val DASHBOARD = TechPhoto("dashboard", "Приборная панель", "Одометр виден чётко")

/**
 * `canSubmit` checks these keys, so they must match the kinds used in `ROW_TOP`, `ROW_BOTTOM` and
 * `DASHBOARD`.
 */
private val ALL_KINDS = listOf("front", "rear", "left", "right", "dashboard")

/** Сохраняет карту фото (kind → uri) строками «kind\0uri». */
private val PhotosSaver =
    listSaver<SnapshotStateMap<String, Uri>, String>(
        save = { map -> map.entries.map { "${it.key}\u0000${it.value}" } },
        restore = { list ->
            mutableStateMapOf<String, Uri>().also { map ->
                list.forEach { entry ->
                    val i = entry.indexOf('\u0000')
                    // The entry is split at the first NUL. An entry without one is skipped rather
                    // than failing the restore.
                    if (i >= 0) map[entry.substring(0, i)] = Uri.parse(entry.substring(i + 1))
                }
            }
        },
    )

/** Цифры с разделением тысяч пробелом: 123456 → «123 456». */
private fun formatKm(kilometers: Int): String = kilometers.toString().reversed().chunked(3).joinToString(" ").reversed()

/** Валидация пробега: число, не больше [MileagePolicyDto.maxMileage] и, если уменьшение запрещено, не меньше последнего известного. */
private fun techMileageError(
    mileage: String,
    dto: MileagePolicyDto?,
): String? {
    // An empty field shows no error; the button is disabled separately by the blank check.
    if (mileage.isBlank()) return null
    // Reached only when the text does not parse as an `Int`.
    val km = mileage.toIntOrNull() ?: return "Введите пробег числом"
    // Without a policy, any parsed number is accepted.
    dto ?: return null
    // For example, with `maxMileage` 500000 and an input of 600000, the message reads "Не больше
    // 500 000 км".
    if (km > dto.maxMileage) return "Не больше ${formatKm(dto.maxMileage)} км"
    val current = dto.currentMileage
    // For example, with current 120000 and `allowDecrease` false, 119999 is rejected and 120000
    // passes. With no current value, there is no lower bound.
    if (!dto.allowDecrease && current != null && km < current) {
        return "Не меньше последнего известного — ${formatKm(current)} км"
    }
    return null
}
