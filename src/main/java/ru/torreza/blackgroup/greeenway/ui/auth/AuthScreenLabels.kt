/*
 * Defines three fixed Russian captions as Compose content lambdas with a RowScope receiver, so a
 * TextButton can take each one directly as its content slot.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Подписи для TextButton на экране авторизации. */
internal val BACK_TO_LOGIN_LABEL: @Composable RowScope.() -> Unit = {
    Text("← Вернуться ко входу", fontWeight = FontWeight.SemiBold)
}

/**
 * Unlike the other two captions, this one keeps the default font weight.
 */
internal val CHANGE_NUMBER_LABEL: @Composable RowScope.() -> Unit = {
    Text("Изменить номер")
}

internal val CONTACT_SUPPORT_LABEL: @Composable RowScope.() -> Unit = {
    Text("Обратиться в поддержку", fontWeight = FontWeight.SemiBold)
}
