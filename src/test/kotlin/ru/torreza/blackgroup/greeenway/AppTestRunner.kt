package ru.torreza.blackgroup.greeenway

import backend.Backend
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs a test under Robolectric with the app pointed at the backend replacement. The replacement
 * is started once per JVM, before the app's BuildConfig loads, and lives outside the sandbox.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("backend")
            .doNotAcquireClass(TestBackend::class.java.name)
            .build()

    init {
        TestBackend.server
    }
}

object TestBackend {
    val server: Backend by lazy {
        Backend().start().also { System.setProperty("greenway.baseUrl", it.baseUrl) }
    }

    private var drivers = 0

    /** A new driver with its own phone: no subscription, no money. */
    fun newDriver(pin: String = "1234"): String {
        val phone = "+7916%07d".format(++drivers)
        server.addDriver(phone, pin)
        return phone
    }
}
