/*
 * Holds, as one immutable value, everything the root screen renders: which screen is shown, the
 * login stage with the typed phone and PINs, profile and med-point data, the device location,
 * update prompts, connectivity and the current error dialog. The defaults describe a fresh launch:
 * the splash screen, nothing loaded, the device assumed online.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto

/** Окно ошибки поверх любого экрана. */
data class ErrorDialogState(val title: String, val message: String)

/** Состояние корневого экрана: маршрут, вход, профиль, обновления и связь. */
data class AuthUiState(
    val screen: AppScreen = AppScreen.SPLASH,
    val stage: AuthStage = AuthStage.PHONE,
    val phone: String = "",
    val pin: String = "",
    val newPin: String = "",
    val newPinConfirm: String = "",
    val confirmingNewPin: Boolean = false,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loggingOut: Boolean = false,
    val me: MeResponse? = null,
    val medPoints: List<MedPointDto>? = null,
    val medPointsLoading: Boolean = false,
    val medPointsRefreshing: Boolean = false,
    val location: DeviceLocation? = null,
    val error: ErrorDialogState? = null,
    val pendingUpdate: AppVersionDto? = null,
    val updateRequired: Boolean = false,
    val updatePrompt: AppVersionDto? = null,
    val updatePromptRequired: Boolean = false,
    val serverUnreachable: Boolean = false,
    val isOnline: Boolean = true,
    val hasCompletedDocumentFlow: Boolean = false,
) {
    /** Десять цифр номера без кода страны. */
    val isPhoneValid: Boolean get() = phone.length == PHONE_DIGITS

    /** Номер, как его ждёт сервер: "+7" и десять цифр. */
    val fullPhone: String get() = "+7$phone"

    /**
     * Validity is a length check only, so phone is expected to hold just the ten digits typed
     * after the fixed "+7" that fullPhone adds. An eleven-digit entry is invalid; it is not
     * trimmed.
     */
    private companion object {
        const val PHONE_DIGITS = 10
    }
}
