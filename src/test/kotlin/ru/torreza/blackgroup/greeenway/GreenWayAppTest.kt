/*
 * Checks that the application, once created under the test runner, has built its shared pieces: an
 * image loader, the two notification channels, a default uncaught-exception handler and a file log
 * that actually writes.
 */
package ru.torreza.blackgroup.greeenway

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

/** The application starts with its graph: log, crash handler, channels, image loader. */
@RunWith(AppTestRunner::class)
class GreenWayAppTest {
    @Test
    fun startsWithItsGraph() {
        val app = ApplicationProvider.getApplicationContext<GreenWayApp>()
        assertNotNull(app.newImageLoader())
        val channels = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(channels.getNotificationChannel("exam_upload"))
        assertNotNull(channels.getNotificationChannel("subscription_expiry"))
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler())
        // The file log writes from its own queue.
        AppLog.info("TEST", "запись")
        var waits = 0
        // The write lands later, so the size is polled up to 250 times at 20 ms, about five
        // seconds, before the assertion decides.
        while (AppLog.logsSizeBytes() == 0L && waits++ < 250) Thread.sleep(20)
        assertTrue(AppLog.logsSizeBytes() > 0)
    }
}
