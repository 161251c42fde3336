/*
 * Loads the profile and turns any failure into null.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import kotlin.coroutines.cancellation.CancellationException
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse

internal suspend fun AuthViewModel.fetchMeOrNull(): MeResponse? = try {
    repository.fetchMe()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}
