package ru.torreza.blackgroup.greeenway.ui.auth

import ru.torreza.blackgroup.greeenway.core.qr.QrCodes

/** Готовит [QrCodes] под текущую ссылку публичной проверки. */
internal suspend fun AuthViewModel.preparePublicCheckQr(url: String) {
    QrCodes.prepare(url)
}
