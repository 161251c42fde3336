package ru.torreza.blackgroup.greeenway.ui.auth

import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse

internal suspend fun AuthViewModel.fetchMeOrNull(): MeResponse? = try {
    repository.fetchMe()
} catch (e: Throwable) {
    null
}
