/*
 * Backs a Compose screen where a driver edits personal and license data, and sends only the fields
 * that changed together with the document photos those changes require. beginEdit takes a snapshot
 * from a DriverDto, and the screen then changes form through update while attaching photos.
 * getChanges and getRequiredPhotos both compare form against that snapshot, and canSubmit gates
 * submit on their results. submit runs the repository call in viewModelScope and reports the
 * outcome through submitState, which the screen resets with consumeSubmit. The top-level helpers
 * map the DTO into a form, parse and format dates, and turn license country codes into names.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.DriverDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository
import ru.torreza.blackgroup.greeenway.data.repository.ChangeFieldInput
import ru.torreza.blackgroup.greeenway.data.repository.ChangePhotoInput
import ru.torreza.blackgroup.greeenway.data.repository.submitChangeRequest

/**
 * Редактирование личных данных. При сохранении формируется
 * [VerificationDraft] — список реально изменённых полей + фото-доки,
 * которые относятся к изменённым полям.
 */
@HiltViewModel
class PersonalEditViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    /** Последний собранный черновик. */
    var lastDraft: VerificationDraft? = null
        /**
         * Written only by buildDraft, so it stays null until the first draft is built.
         */
        private set

    /** true — режим редактирования активен. */
    var editing by mutableStateOf(false)
        private set

    /**
     * Replaced whole rather than mutated, so Compose observes every edit as a new state value.
     */
    var form by mutableStateOf(PersonalForm())
        private set

    /** Прикреплённые фото документов. */
    val photos = mutableStateMapOf<DocPhotoKind, Uri>()

    /**
     * Moves from Idle to Submitting, then to Success, AlreadyPending or Error, and returns to Idle
     * only through consumeSubmit.
     */
    var submitState by mutableStateOf<SubmitState>(SubmitState.Idle)
        private set

    /** Снимок исходных значений — чтобы найти изменённое поле. */
    private var original = PersonalForm()

    /**
     * Sets form to the same snapshot, so getChanges is empty until the user edits something, and
     * drops photos left from an earlier session.
     */
    fun beginEdit(driver: DriverDto) {
        original = driver.toForm()
        form = original
        photos.clear()
        editing = true
    }

    /**
     * Restores the snapshot without touching original, so a later beginEdit or save still compares
     * against the loaded driver data.
     */
    fun cancelEdit() {
        form = original
        photos.clear()
        editing = false
    }

    /**
     * The transform receives the current form and its result replaces it, so every edit goes
     * through one assignment.
     */
    fun update(transform: (PersonalForm) -> PersonalForm) {
        form = transform(form)
    }

    fun attachPhoto(kind: DocPhotoKind, uri: Uri) {
        photos[kind] = uri
    }

    fun removePhoto(kind: DocPhotoKind) {
        photos.remove(kind)
    }

    /** Вычисляет список реально изменённых полей. */
    fun getChanges(): List<FieldChange> {
        val old = original
        val cur = form
        val out = mutableListOf<FieldChange>()

        // Null and blank values both become a dash before comparison, so clearing an empty field
        // is not a change. For example, an old value of "" and a new value of "  " both show as a
        // dash and nothing is added. A blank new value is sent as null.
        fun add(key: String, label: String, oldText: String?, newText: String?, rawNew: String?) {
            val o = oldText?.takeIf { it.isNotBlank() } ?: "—"
            val n = newText?.takeIf { it.isNotBlank() } ?: "—"
            if (o != n) out += FieldChange(key, label, o, n, rawNew?.takeIf { it.isNotBlank() })
        }

        add("lastName", "Фамилия", old.lastName, cur.lastName, cur.lastName)
        add("firstName", "Имя", old.firstName, cur.firstName, cur.firstName)
        add("middleName", "Отчество", old.middleName, cur.middleName, cur.middleName)
        // Dates are compared by their displayed text, but the raw value sent is the ISO form from
        // LocalDate.toString.
        add(
            "birthDate",
            "Дата рождения",
            old.birthDate?.display(),
            cur.birthDate?.display(),
            cur.birthDate?.toString(),
        )
        // Compared and shown by label, sent as the raw server value.
        add("sex", "Пол", old.gender?.label, cur.gender?.label, cur.gender?.raw)
        add("snils", "СНИЛС", old.snils, cur.snils, cur.snils)
        add("licenseType", "Тип ВУ", old.licenseType?.label, cur.licenseType?.label, cur.licenseType?.raw)

        // У иностранного ВУ серии нет; страна выдачи не учитывается для российского ВУ.
        val effSeries = if (cur.licenseType == LicenseType.FOREIGN) "" else cur.licenseSeries
        val effCountry = if (cur.licenseType != LicenseType.RUSSIAN) cur.licenseCountry else ""
        add("licenseSeries", "Серия ВУ", old.licenseSeries, effSeries, effSeries)
        add("licenseNumber", "Номер ВУ", old.licenseNumber, cur.licenseNumber, cur.licenseNumber)
        // Both sides go through licenseCountryName, so a change from "kz" to "KZ" shows the same
        // name and is not reported.
        add(
            "licenseCountry", "Страна выдачи",
            licenseCountryName(old.licenseCountry),
            licenseCountryName(effCountry),
            effCountry,
        )
        add(
            "licenseIssueDate",
            "Дата выдачи ВУ",
            old.licenseIssueDate?.display(),
            cur.licenseIssueDate?.display(),
            cur.licenseIssueDate?.toString(),
        )
        add(
            "licenseExpiryDate",
            "ВУ действительно до",
            old.licenseExpiryDate?.display(),
            cur.licenseExpiryDate?.display(),
            cur.licenseExpiryDate?.toString(),
        )
        return out
    }

    /** Фото-доки, которые обязательны к загрузке по изменённым полям. */
    fun getRequiredPhotos(): List<DocPhotoKind> {
        val old = original
        val cur = form
        // Raw fields are compared here, not the normalized values getChanges uses. Changing
        // lastName from "" to " " therefore requires the license photo even though getChanges
        // reports nothing.
        val personalChanged = old.lastName != cur.lastName ||
            old.firstName != cur.firstName ||
            old.middleName != cur.middleName ||
            old.birthDate != cur.birthDate ||
            old.gender != cur.gender ||
            old.licenseType != cur.licenseType ||
            old.licenseSeries != cur.licenseSeries ||
            old.licenseNumber != cur.licenseNumber ||
            old.licenseCountry != cur.licenseCountry ||
            old.licenseIssueDate != cur.licenseIssueDate ||
            old.licenseExpiryDate != cur.licenseExpiryDate
        val snilsChanged = old.snils != cur.snils
        // The license photo, when required, always comes before the SNILS photo.
        return buildList {
            if (personalChanged) add(DocPhotoKind.LICENSE)
            if (snilsChanged) add(DocPhotoKind.SNILS)
        }
    }

    /** Иностранное ВУ требует код страны. */
    val licenseValid: Boolean
        get() = form.licenseType != LicenseType.FOREIGN || form.licenseCountry.isNotBlank()

    /** Можно ли отправить: есть изменения, все нужные фото и валидное ВУ. */
    val canSubmit: Boolean
        get() {
            // Recomputed on every read, so it follows the latest form and photos without any
            // stored flag.
            val changes = getChanges()
            if (changes.isEmpty()) return false
            if (!licenseValid) return false
            return getRequiredPhotos().all { it in photos }
        }

    /** Собирает черновик и сохраняет его в [lastDraft]. */
    fun buildDraft(): VerificationDraft {
        val changes = getChanges()
        val required = getRequiredPhotos()
        // getValue throws if a required photo is not attached, so this depends on the same photo
        // check that canSubmit performs.
        val initialPhotos = required.associateWith { kind -> photos.getValue(kind) }
        return VerificationDraft(changes, initialPhotos).also { lastDraft = it }
    }

    /** Отправляет изменения на бэк одним запросом. */
    fun submit() {
        // The Submitting check stops a second tap from starting a second request while one is in
        // flight.
        if (!canSubmit || submitState == SubmitState.Submitting) return
        val changes = getChanges().map { ChangeFieldInput(it.key, it.newValue) }
        val requiredPhotos = getRequiredPhotos().map { kind ->
            ChangePhotoInput(kind.serverKey, photos.getValue(kind))
        }
        // Set before the coroutine starts, so the guard above takes effect at once.
        submitState = SubmitState.Submitting
        viewModelScope.launch {
            // A 409 response maps to AlreadyPending. Exceptions other than ApiException and
            // NetworkException are not caught here.
            submitState = try {
                repository.submitChangeRequest("personal", changes, requiredPhotos)
                SubmitState.Success
            } catch (apiError: ApiException) {
                if (apiError.code == 409) SubmitState.AlreadyPending
                else SubmitState.Error(apiError.userMessage)
            } catch (networkError: NetworkException) {
                SubmitState.Error("Нет соединения. Проверьте интернет и попробуйте снова.")
            }
        }
    }

    /**
     * Called after the screen has handled a result, so the same result is not handled twice.
     */
    fun consumeSubmit() {
        submitState = SubmitState.Idle
    }
}

/**
 * Codes are matched against these entries without regard to case.
 */
val licenseCountries = listOf(
    LicenseCountry("KZ", "Казахстан"),
    LicenseCountry("BY", "Беларусь"),
    LicenseCountry("KG", "Кыргызстан"),
    LicenseCountry("UZ", "Узбекистан"),
    LicenseCountry("TJ", "Таджикистан"),
    LicenseCountry("AM", "Армения"),
    LicenseCountry("AZ", "Азербайджан"),
    LicenseCountry("MD", "Молдова"),
    LicenseCountry("UA", "Украина"),
    LicenseCountry("GE", "Грузия"),
    LicenseCountry("TM", "Туркменистан"),
)

/**
 * An input of " kz " gives "Казахстан", "FR" is returned unchanged, and null or blank input gives
 * an empty string.
 */
fun licenseCountryName(code: String?): String {
    val normalized = code?.trim().orEmpty()
    if (normalized.isEmpty()) return ""
    return licenseCountries.firstOrNull { it.code.equals(normalized, ignoreCase = true) }?.name
        ?: normalized
}

/**
 * Null strings become empty strings. A sex or licenseType value other than the listed lowercase
 * values becomes null.
 */
private fun DriverDto.toForm() = PersonalForm(
    lastName = lastName.orEmpty(),
    firstName = firstName.orEmpty(),
    middleName = middleName.orEmpty(),
    birthDate = parseIsoDate(birthDate),
    gender = when (sex) {
        "male" -> Gender.MALE
        "female" -> Gender.FEMALE
        else -> null
    },
    snils = snils.orEmpty(),
    licenseType = when (licenseType) {
        "russian" -> LicenseType.RUSSIAN
        "foreign" -> LicenseType.FOREIGN
        else -> null
    },
    licenseSeries = licenseSeries.orEmpty(),
    licenseNumber = licenseNumber.orEmpty(),
    licenseCountry = licenseCountry.orEmpty(),
    licenseIssueDate = parseIsoDate(licenseIssueDate),
    licenseExpiryDate = parseIsoDate(licenseExpiryDate),
)

// Null for a missing or unparseable timestamp; the date is taken in UTC.
private fun parseIsoDate(iso: String?): LocalDate? = iso
    ?.let { runCatching { Instant.parse(it).atZone(ZoneOffset.UTC).toLocalDate() }.getOrNull() }

/**
 * A new formatter is built on each call. The output is two-digit day, two-digit month and
 * four-digit year, separated by dots.
 */
fun LocalDate.display(): String = format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
