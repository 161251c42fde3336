package ru.torreza.blackgroup.greeenway.ui.auth

/** Выполняет стартовый блок и возвращает true после его завершения. */
internal suspend fun AuthViewModel.runBlockAndComplete(block: suspend () -> Unit): Boolean {
    // Exceptions from block propagate, and false is never returned.
    block()
    return true
}
