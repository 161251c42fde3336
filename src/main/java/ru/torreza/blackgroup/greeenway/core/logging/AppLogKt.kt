@file:JvmName("AppLogKt")

package ru.torreza.blackgroup.greeenway.core.logging

/**
 * Оборачивает обработчик клика, записывая подпись кнопки/действия (UI‑аудит) перед выполнением.
 */
fun logClick(label: String, onClick: () -> Unit): () -> Unit = {
    AppLog.ui("tap: $label")
    onClick()
}
