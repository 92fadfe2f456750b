package com.norrinor

import leagueserver.LeagueServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric's runner, with the league server loaded once per JVM, outside the sandboxes (with the Gson it shares with the tests), and
 * back at its seed data before each test. Each test is a fresh start of the app, so the injector
 * that the last application filled is emptied first.
 */
class LeagueTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        LeagueServer.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("leagueserver")
                    .doNotAcquirePackage("com.google.gson")
                    .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        LeagueServer.reset()
        sandbox.robolectricClassLoader.loadClass("com.norrinor.core.di.CommonInjector")
                .getDeclaredField("component").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
