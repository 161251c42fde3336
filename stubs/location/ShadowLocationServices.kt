// Stand-in for the phone's fused location provider (Google Play services), which can't run under
// Robolectric: the client answers with the last fix Android's LocationManager has, which the host
// (Robolectric's ShadowLocationManager) lets a test set. Only the members the app calls.
package location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java),
            ) { _, method, _ ->
                when (method.name) {
                    "getCurrentLocation", "getLastLocation" -> Tasks.forResult(lastFix(context))
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient

        private fun lastFix(context: Context): Location? {
            val manager = context.getSystemService(LocationManager::class.java) ?: return null
            return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }
    }
}
