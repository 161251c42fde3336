/*
 * Publishes a mandatory version 133 on the backend before the activity starts, then walks the
 * update screen through download, the install-permission prompt and the install intent. The
 * published rule runs before the compose rule so the app sees the update at launch. The finally
 * block restores 132, 1.4.0 and not mandatory, since the backend is shared with later tests in the
 * JVM.
 */
package ru.torreza.blackgroup.greeenway.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.waitForText
import java.io.File

/** A required update published before the app starts. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpdateTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val published = object : ExternalResource() {
        override fun before() {
            // The version code also names the downloaded file checked at the end,
            // greenway-133.apk.
            TestBackend.server.latestVersionCode = 133
            TestBackend.server.latestVersionName = "1.4.1"
            TestBackend.server.updateMandatory = true
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()


    @Test
    fun requiredUpdateIsDownloadedAndHandedToTheInstaller() {
        val backend = TestBackend.server
        try {
            compose.waitForText("Нужно обновить приложение")
            compose.onNodeWithText("Скачать обновление").performClick()
            compose.waitForText("Разрешите установку")
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The prompt only moves on once the package manager reports that the app may request
            // installs; this flips that report before the confirming tap.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            compose.onNodeWithText("Я разрешил установку").performClick()
            compose.waitForText("Установить")
            compose.onNodeWithText("Установить").performClick()
            // The installer is the next activity started from the application: ACTION_VIEW with
            // the APK MIME type.
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The saved file under files/updates must equal the bytes the backend serves.
            assertArrayEquals(backend.apk, File(app.filesDir, "updates/greenway-133.apk").readBytes())
        } finally {
            backend.latestVersionCode = 132
            backend.latestVersionName = "1.4.0"
            backend.updateMandatory = false
        }
    }
}
