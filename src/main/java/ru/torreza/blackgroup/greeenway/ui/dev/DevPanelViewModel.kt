/*
 * Backs a developer panel: exposes shimmer-delay settings from DevSettings as state and writes
 * changes back, and runs timed calls against MobileApi. ping keeps only the round-trip time in
 * lastPingMs, while checkMe and checkVehicle go through runCheck, which stores the code, duration
 * and body or error per endpoint label in apiResults. All work runs in viewModelScope and is
 * cancelled with the ViewModel.
 */
package ru.torreza.blackgroup.greeenway.ui.dev

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import retrofit2.Response

import ru.torreza.blackgroup.greeenway.core.dev.DevSettings
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi

@HiltViewModel
class DevPanelViewModel @Inject constructor(
    private val api: MobileApi,
    private val devSettings: DevSettings,
    json: Json,
) : ViewModel() {

    /**
     * Keeps the injected Json configuration and adds indentation for the bodies shown by runCheck.
     */
    private val prettyJson = Json(json) { prettyPrint = true }

    /**
     * Collection starts at creation, and false is shown until DevSettings emits.
     */
    val shimmerDelayEnabled = devSettings.shimmerDelayEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val shimmerDelayMs = devSettings.shimmerDelayMs
        .stateIn(viewModelScope, SharingStarted.Eagerly, DevSettings.DEFAULT_SHIMMER_DELAY_MS)

    fun setShimmerDelayEnabled(enabled: Boolean) {
        // The exposed state changes only once DevSettings emits the new value.
        viewModelScope.launch { devSettings.setShimmerDelayEnabled(enabled) }
    }

    fun setShimmerDelayMs(ms: Long) {
        viewModelScope.launch { devSettings.setShimmerDelayMs(ms) }
    }

    // легковесный ping с таймингом
    var lastPingMs by mutableStateOf<Long?>(null)
        private set

    // результаты проверки GET /me и GET /me/vehicle
    val apiResults = mutableStateMapOf<String, ApiCheckResult>()

    fun ping() {
        viewModelScope.launch {
            // Null marks a ping in progress. An HTTP error reply still counts as success, because
            // Retrofit returns a Response instead of throwing.
            lastPingMs = null
            val start = System.currentTimeMillis()
            lastPingMs = try {
                api.me()
                System.currentTimeMillis() - start
            } catch (e: Exception) {
                // -1 как маркер неудачи
                -1L
            }
        }
    }

    fun checkMe() = runCheck("GET /me") { api.me() }

    fun checkVehicle() = runCheck("GET /me/vehicle") { api.vehicle() }

    private inline fun <reified T> runCheck(name: String, crossinline call: suspend () -> Response<T>) {
        viewModelScope.launch {
            // The finished entry replaces this one under the same key, so repeating a check
            // overwrites its old result.
            apiResults[name] = ApiCheckResult(running = true)
            val start = System.currentTimeMillis()
            val entry = try {
                val resp = call()
                val ms = System.currentTimeMillis() - start
                val body = resp.body()
                // A present body is re-encoded through reified T. Otherwise the error body is
                // used, cut to 2000 characters, or empty if absent.
                val text = if (body != null) prettyJson.encodeToString(body)
                           else resp.errorBody()?.string().orEmpty().take(2000)
                ApiCheckResult(code = resp.code(), durationMs = ms, body = text.take(4000))
            } catch (e: Exception) {
                // On an exception, code stays unset.
                ApiCheckResult(durationMs = System.currentTimeMillis() - start,
                    error = "${e.javaClass.simpleName}: ${e.message}")
            }
            apiResults[name] = entry
        }
    }
}
