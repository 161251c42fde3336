/*
 * Loads the packaged resources under plain Robolectric with a bare Application, so neither the
 * app's own Application class nor the backend replacement takes part. It then reads a string, a
 * string array and a font entry through their generated ids, checking that each id resolves to the
 * expected resource.
 */
package ru.torreza.blackgroup.greeenway

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The packaged resources load under the host with the ids of the checked-in R.java. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appResourcesLoadUnderTheirIds() {
        val res = ApplicationProvider.getApplicationContext<Application>().resources
        assertEquals("GreenWay", res.getString(R.string.app_name))
        assertTrue(res.getStringArray(R.array.taxi_facts).isNotEmpty())
        assertEquals("brand_bold", res.getResourceEntryName(R.font.brand_bold))
    }
}
