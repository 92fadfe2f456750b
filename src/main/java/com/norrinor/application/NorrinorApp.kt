/*
 * Sets up the application process. It installs MultiDex before onCreate, then forces a supported
 * language and starts crash reporting and app-event logging. It also registers notification
 * channels, initialises Hawk storage, configures the login library and CommonInjector, and
 * installs a Glide-backed drawer image loader. getApiBaseUrl builds the versioned API root from
 * the endpoint_root string.
 */
package com.norrinor.application

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.norrinor.BuildConfig
import com.norrinor.core.CommonConfig
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.utils.CrashlyticsHelper
import com.norrinor.forzapescaraleague.R
import com.norrinor.login.LoginLibConfig
import com.norrinor.network.resultModels.notification.Notification
import com.facebook.appevents.AppEventsLogger
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.orhanobut.hawk.Hawk
import io.fabric.sdk.android.Fabric
import it.mirkocazzolla.mclibmodule.application.RestApplication
import java.util.Locale
import me.leolin.shortcutbadger.ShortcutBadger

class NorrinorApp : RestApplication() {

    /**
     * Nothing is built until appComponent is first read. That read calls
     * CommonInjector.getComponent(), and onCreate only initialises CommonInjector near its end.
     */
    private val appComponentLazy = lazy {
        DaggerAppComponent.builder().commonComponent(CommonInjector.getComponent()).build()
    }
    val appComponent: AppComponent by appComponentLazy

    /**
     * MultiDex.install runs right after the base context is attached and before onCreate, so
     * classes in secondary dex files can load during the rest of startup.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    /**
     * A slash is ensured, the version is appended, and a trailing slash is ensured again. For
     * example, a root of "api" becomes "api/v3.5/", and "api/" gives the same result.
     */
    fun getApiBaseUrl(): String {
        var apiRootUrl = getString(R.string.endpoint_root)
        if (!apiRootUrl.endsWith("/"))
            apiRootUrl += "/"

        if ("exampleclub" != "localwl") {
            apiRootUrl += "v3.5"
        }

        if (!apiRootUrl.endsWith("/"))
            apiRootUrl += "/"


        return apiRootUrl
    }

    override fun onCreate() {
        super<RestApplication>.onCreate()
        // The locale is switched first, so resources read later in onCreate use it.
        setupLanguage()

        ShortcutBadger.removeCount(this)
        Fabric.with(this, Crashlytics.Builder()
                .core(CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build())

        CrashlyticsHelper.logLanguages()

        AppEventsLogger.activateApp(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannels()

        Hawk.init(this).build()

        LoginLibConfig.logoResId = R.drawable.login_logo
        LoginLibConfig.isModal = false

        CommonInjector.init(applicationContext,
                CommonConfig(
                        BuildConfig.ORG_ID.toInt(),
                        116,
                        "3.5",
                        getString(R.string.app_name),
                        getString(R.string.endpoint_root),
                        getString(R.string.white_label_name),
                        BuildConfig.REACTION_CONFIGS
                )
        )

        initDrawerImageLoader()
    }

    private fun initDrawerImageLoader() {
        DrawerImageLoader.init(object : AbstractDrawerImageLoader() {
            override fun set(imageView: ImageView, uri: Uri?, placeholder: Drawable?, tag: String?) {
                Glide.with(imageView.context).load(uri)
                        .placeholder(placeholder)
                        .into(imageView)
            }

            override fun placeholder(ctx: Context, tag: String?): Drawable {
                return ColorDrawable(ContextCompat.getColor(ctx, R.color.gray_200))
            }

            override fun cancel(imageView: ImageView?) {
                // Clears any pending Glide load for the view. Nothing happens if the view or its
                // context is null.
                imageView?.let { img -> img.context?.let { con -> Glide.with(con).clear(img) } }
            }

            override fun placeholder(ctx: Context): Drawable {
                return ColorDrawable(ContextCompat.getColor(ctx, R.color.gray_200))
            }
        })
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        // An Action may yield no channel, so nulls are dropped and the rest are registered in one
        // call. Registration is skipped if the system service is not a NotificationManager.
        Notification.Companion.Action.values().flatMap { listOf(it.getChannel()) }.filterNotNull()
                .also {
                    (this.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)
                            ?.createNotificationChannels(it)
                }
    }

    private fun setupLanguage() {
        // Trailing empty entries are dropped, so "it,en," gives [it, en]. An empty string gives an
        // empty list, and the isNotEmpty check then skips the switch.
        val supportedLanguages = getString(R.string.lang_supported).split(",".toRegex()).dropLastWhile { it.isEmpty() }
        if (resources.getBoolean(R.bool.is_whitelabel) && supportedLanguages.isNotEmpty()) {
            val config = resources.configuration
            config.locale?.let {
                val language: String? = it.language
                // Only the first two letters are compared. A locale outside the list falls back to
                // the first supported entry in lower case, which also becomes the JVM default.
                val lang = if (language != null && language.length > 2) language.substring(0, 2) else language
                if (!supportedLanguages.contains(lang)) {
                    config.locale = Locale(supportedLanguages[0].toLowerCase())
                    Locale.setDefault(config.locale)
                    resources.updateConfiguration(config, resources.displayMetrics)
                }
            }
        }

    }
}
