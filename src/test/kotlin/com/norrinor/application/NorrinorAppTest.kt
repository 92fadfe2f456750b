/*
 * Checks what application start-up leaves in place under the league test runner: the five
 * notification channels by id, a built Hawk store, the login library's logo and non-modal setting,
 * organization id 0 in the common config, the API base URL and an English default locale. A second
 * test expects a RuntimeException when the common injector is initialised again. A third, run
 * under the French qualifier, expects both the resource configuration and the default locale to
 * fall back to Italian.
 */
package com.norrinor.application

import android.app.NotificationManager
import android.content.Context
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.core.CommonConfig
import com.norrinor.core.di.CommonInjector
import com.norrinor.forzapescaraleague.R
import com.norrinor.login.LoginLibConfig
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(LeagueTestRunner::class)
class NorrinorAppTest {

    @Test
    fun startSetsUpTheApp() {
        val channels = (app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels.map { it.id }
        // Compared as sets, so the order in which the manager lists the channels does not matter,
        // but a missing or extra id fails.
        assertEquals(setOf("sportsapp_news", "sportsapp_media", "sportsapp_match", "sportsapp_statement", "sportsapp_misc"), channels.toSet())
        assertTrue(Hawk.isBuilt())
        assertEquals(R.drawable.login_logo, LoginLibConfig.logoResId)
        assertFalse(LoginLibConfig.isModal)
        assertEquals(0, CommonInjector.getComponent().commonConfig().organizationId)
        assertEquals("http://localhost:18089/v3.5/", app().getApiBaseUrl())
        assertEquals("en", Locale.getDefault().language)
    }

    @Test(expected = RuntimeException::class)
    fun injectorIsInitializedOnce() {
        CommonInjector.init(app(), CommonInjector.getComponent().commonConfig())
    }

    @Test
    @Config(qualifiers = "fr")
    fun unsupportedLanguageFallsBackToTheFirstSupported() {
        assertEquals("it", app().resources.configuration.locale.language)
        assertEquals("it", Locale.getDefault().language)
    }
}
