package ru.torreza.blackgroup.greeenway

import android.app.Application

import coil.ImageLoader
import coil.ImageLoaderFactory

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.logging.AppLogger
import ru.torreza.blackgroup.greeenway.core.notifications.NotificationChannels
import ru.torreza.blackgroup.greeenway.core.storage.StorageCleaner

/**
 * Application entry point.
 *
 * - [HiltAndroidApp] generates the dependency-injection container and enables
 *   field injection in the Application and all @AndroidEntryPoint classes.
 * - [ImageLoaderFactory] provides the injected process-wide Coil [ImageLoader].
 *
 * The diagnostics logger and crash handler are installed first.
 */
@HiltAndroidApp(Application::class)
class GreenWayApp : Hilt_GreenWayApp(), ImageLoaderFactory {

    @Inject lateinit var imageLoader: ImageLoader

    /**
     * Coil calls this once to build its singleton loader; injection has already run in onCreate,
     * so the lateinit field is set by then.
     */
    override fun newImageLoader(): ImageLoader = imageLoader

    override fun onCreate() {
        super.onCreate()

        // The logger is installed before the crash handler, so a crash logged by that handler
        // always has a logger to write to.
        AppLog.install(AppLogger(this))
        installCrashHandler()
        AppLog.info("APP", "запуск: 1.4.0 (vc 132, build 261001)")
        NotificationChannels.ensure(this)
        StorageCleaner.sweepAsync(this)
    }

    private fun installCrashHandler() {
        // Keep the previous handler so the platform's default crash behaviour still runs after the
        // crash is logged.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            AppLog.crash("необработанное исключение в потоке «${thread.name}»", throwable)
            // Without this chain the process would not terminate the usual way after an uncaught
            // exception.
            previous?.uncaughtException(thread, throwable)
        }
    }
}
