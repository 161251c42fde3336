/*
 * Holds the edit state for one vehicle: a Compose-observable form, a snapshot of it taken when
 * editing starts, the attached photos keyed by kind, and the submission state. Call beginEdit
 * first, because it sets the snapshot. On every read, changes and requiredPhotos compare the form
 * with that snapshot, and canSubmit, buildDraft and submit all depend on them. submit turns the
 * changes and required photos into repository inputs, then maps the outcome of submitChangeRequest
 * to Success, AlreadyPending or Error.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.VehicleDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository
import ru.torreza.blackgroup.greeenway.data.repository.ChangeFieldInput
import ru.torreza.blackgroup.greeenway.data.repository.ChangePhotoInput
import ru.torreza.blackgroup.greeenway.data.repository.submitChangeRequest

/**
 * Состояние редактирования автомобиля: форма, прикреплённые фото и заявка на изменение.
 */
@HiltViewModel
class VehicleEditViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    /** Последний собранный черновик. */
    var lastDraft: VehicleVerificationDraft? = null
        /**
         * Only buildDraft sets this; submit neither reads nor updates it.
         */
        private set

    var form by mutableStateOf(VehicleForm())
        private set

    /** Снимок формы на момент входа в режим редактирования — база для сравнения изменений. */
    private var original: VehicleForm = VehicleForm()

    /**
     * Holds one Uri per kind, and attaching the same kind again replaces it. It may also hold
     * kinds that are no longer required; those are left out of drafts and requests.
     */
    val photos = mutableStateMapOf<VehiclePhotoKind, Uri>()

    var submitState: SubmitState by mutableStateOf(SubmitState.Idle)
        private set

    /**
     * Built again on every read, in the fixed order brand, model, year, plate, VIN, mileage.
     * Mileage uses the key "currentMileage" so that it matches NUMERIC_VEHICLE_FIELDS.
     */
    val changes: List<FieldChange>
        get() = buildList {
            addChange("brand", "Марка", original.brand, form.brand)
            addChange("model", "Модель", original.model, form.model)
            addChange(
                "manufactureYear",
                "Год выпуска",
                original.manufactureYear,
                form.manufactureYear,
            )
            addChange("licensePlate", "Госномер", original.licensePlate, form.licensePlate)
            addChange("vin", "VIN", original.vin, form.vin)
            addChange("currentMileage", "Пробег", original.mileage, form.mileage)
        }

    /** Какие фото проверки нужны под имеющиеся изменения. */
    val requiredPhotos: List<VehiclePhotoKind>
        get() {
            // Any compared field counts here, so every edit needs both STS photos. It compares the
            // raw strings, not the "—" display values that changes uses.
            val documentChanged = original.licensePlate != form.licensePlate ||
                original.brand != form.brand ||
                original.model != form.model ||
                original.mileage != form.mileage ||
                original.vin != form.vin ||
                original.manufactureYear != form.manufactureYear
            // Example: changing only the mileage from "120000" to "125000" gives [STS_FRONT,
            // STS_BACK, DASHBOARD].
            val mileageChanged = original.mileage != form.mileage

            return buildList {
                if (documentChanged) {
                    add(VehiclePhotoKind.STS_FRONT)
                    add(VehiclePhotoKind.STS_BACK)
                }
                if (mileageChanged) add(VehiclePhotoKind.DASHBOARD)
            }
        }

    /**
     * Sets original and form to the same value, so changes and requiredPhotos are empty right
     * after this call.
     */
    fun beginEdit(vehicle: VehicleDto) {
        val initial = vehicle.toForm()
        original = initial
        form = initial
        photos.clear()
        editing = true
    }

    /**
     * Restores the snapshot and leaves it in place, so a later beginEdit replaces it.
     */
    fun cancelEdit() {
        form = original
        photos.clear()
        editing = false
    }

    /**
     * The lambda receives the current form as its receiver, for example update { copy(vin =
     * newVin) }.
     */
    fun update(transform: VehicleForm.() -> VehicleForm) {
        form = form.transform()
    }

    fun attachPhoto(kind: VehiclePhotoKind, uri: Uri) {
        photos[kind] = uri
    }

    fun removePhoto(kind: VehiclePhotoKind) {
        photos.remove(kind)
    }

    /** true — режим редактирования, false — режим просмотра. */
    var editing by mutableStateOf(false)
        private set

    /** Отправка доступна, когда есть изменения и собраны все нужные фото. */
    val canSubmit: Boolean
        get() = changes.isNotEmpty() && requiredPhotos.all { it in photos }

    /** Собирает черновик из изменений и требуемых фото и запоминает его. */
    fun buildDraft(): VehicleVerificationDraft {
        // getValue throws if a required photo is missing, so call this only while canSubmit is
        // true.
        val draft = VehicleVerificationDraft(
            changes = changes,
            photos = requiredPhotos.associateWith { photos.getValue(it) },
        )
        lastDraft = draft
        return draft
    }

    /**
     * Отправляет заявку на изменение данных автомобиля.
     *
     * 409: уже есть другая заявка на рассмотрении.
     */
    fun submit() {
        // Returns early while a request is in flight, so repeated taps send only one request.
        if (!canSubmit || submitState == SubmitState.Submitting) return
        // newValue is null when a field was cleared; numeric marks the year and mileage keys.
        val fields = changes.map {
            ChangeFieldInput(
                field = it.key,
                newValue = it.newValue,
                numeric = it.key in NUMERIC_VEHICLE_FIELDS,
            )
        }
        val photoInputs = requiredPhotos.map { kind ->
            ChangePhotoInput(
                kind = kind.serverKey,
                uri = photos.getValue(kind),
            )
        }

        // Set synchronously, before the coroutine starts, so the guard above rejects a second call
        // at once.
        submitState = SubmitState.Submitting
        viewModelScope.launch {
            submitState = try {
                repository.submitChangeRequest("vehicle", fields, photoInputs)
                SubmitState.Success
            } catch (e: ApiException) {
                // 409 means another request is already pending review, and it gets its own state
                // instead of an error message.
                if (e.code == 409) {
                    SubmitState.AlreadyPending
                } else {
                    SubmitState.Error(e.userMessage)
                }
            } catch (e: NetworkException) {
                SubmitState.Error("Нет соединения. Проверьте интернет и попробуйте снова.")
            }
        }
    }

    /**
     * Nothing else resets a finished state, so Success, AlreadyPending or Error stays until this
     * is called.
     */
    fun consumeSubmit() {
        submitState = SubmitState.Idle
    }

    /** Добавляет строку в список изменений, только если значение действительно поменялось. */
    private fun MutableList<FieldChange>.addChange(
        key: String,
        label: String,
        oldValue: String?,
        newValue: String?,
    ) {
        // Null and blank values both show as "—", so changing "" to "  " adds no row. Example:
        // brand "" becoming "Lada" gives from "—" to "Lada" with newValue "Lada".
        val oldDisplay = oldValue?.takeIf { it.isNotBlank() } ?: "—"
        val newDisplay = newValue?.takeIf { it.isNotBlank() } ?: "—"
        if (oldDisplay != newDisplay) {
            add(
                FieldChange(
                    key = key,
                    label = label,
                    from = oldDisplay,
                    to = newDisplay,
                    newValue = newValue?.takeIf { it.isNotBlank() },
                ),
            )
        }
    }
}

/** Поля автомобиля, которые передаются на сервер как числа. */
internal val NUMERIC_VEHICLE_FIELDS = setOf("manufactureYear", "currentMileage")

/**
 * Null numbers become empty strings; for example, a null currentMileage gives mileage "".
 */
internal fun VehicleDto.toForm(): VehicleForm = VehicleForm(
    brand = brand.orEmpty(),
    model = model.orEmpty(),
    manufactureYear = manufactureYear?.toString().orEmpty(),
    licensePlate = licensePlate.orEmpty(),
    vin = vin.orEmpty(),
    mileage = currentMileage?.toString().orEmpty(),
)
