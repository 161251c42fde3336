/*
 * Gets the device position from the fused location client and converts each platform Location into
 * a DeviceLocation. current() first checks that fine or coarse location permission is granted. It
 * then asks for a fresh high-accuracy fix and uses the last known location only if that fix is
 * null or fails. Each Task is wrapped in a coroutine with suspendCancellableCoroutine.
 */
package ru.torreza.blackgroup.greeenway.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Расстояние по прямой (метры) до точки. */
fun DeviceLocation.distanceTo(latitude: Double, longitude: Double): Float {
    // distanceBetween writes the distance in metres into element 0, so a one-element array
    // receives only the distance.
    val out = FloatArray(1)
    Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, out)
    return out[0]
}

@Singleton
class LocationProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val fused = LocationServices.getFusedLocationProviderClient(context)

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasPermission(): Boolean =
        granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Unlike hasPermission, a coarse-only grant gives false here.
     */
    fun hasPreciseLocation(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Текущие координаты устройства или null, если нет разрешения/фикса. */
    @SuppressLint("MissingPermission") // разрешение проверяется через hasPermission()
    suspend fun current(): DeviceLocation? {
        if (!hasPermission()) return null

        // 1) Свежий фикс. При отмене корутины запрос отменяется через token.
        val fresh = suspendCancellableCoroutine<DeviceLocation?> { cont ->
            val cts = CancellationTokenSource()
            fused.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cts.token)
                .addOnSuccessListener { loc -> cont.resume(loc?.toDeviceLocation()) }
                .addOnFailureListener { cont.resume(null) }
            // The fresh request is tied to the coroutine, so cancelling it cancels the token; the
            // lastLocation request below has no such handler.
            cont.invokeOnCancellation { cts.cancel() }
        }
        // A null fresh result, from no fix or a failure, falls through to lastLocation, which can
        // also resume with null.
        if (fresh != null) return fresh

        // 2) Фолбэк — последняя известная позиция (если свежий фикс не получен).
        return suspendCancellableCoroutine<DeviceLocation?> { cont ->
            fused.lastLocation
                .addOnSuccessListener { loc -> cont.resume(loc?.toDeviceLocation()) }
                .addOnFailureListener { cont.resume(null) }
        }
    }

    private fun Location.toDeviceLocation() = DeviceLocation(latitude, longitude)
}
