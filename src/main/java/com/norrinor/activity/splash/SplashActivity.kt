/*
 * Splash screen that waits for a version check and then lets SplashViewModel decide where the user
 * goes. onCreate sets up injection, the ViewModel and the navigation observer, and clears the
 * shared AppState. onResume registers the version-check listener, whose callback calls
 * checkLoggedUser. Each SplashNavigationTargets value the ViewModel emits is turned into an
 * activity start in handleNavigationTarget.
 */
package com.norrinor.activity.splash

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.norrinor.R.id
import com.norrinor.activity.home.HomeActivity
import com.norrinor.application.NorrinorApp
import com.norrinor.core.di.Navigator
import com.norrinor.core.ui.document.DocumentActivity
import com.norrinor.extensions.hasAnimatedSplash
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.VersionCheckService
import com.norrinor.network.resultModels.notification.Notification

import javax.inject.Inject

import org.parceler.Parcels

class SplashActivity : AppCompatActivity() {
    @Inject
    lateinit var versionCheckService: VersionCheckService

    @Inject
    lateinit var navigator: Navigator

    private lateinit var viewModel: SplashViewModel

    /**
     * Holds the extras forwarded to HomeActivity, and only handleNotificationIntent fills it.
     */
    val extras = Bundle()

    /**
     * This runs only on the FINISH path, after the ViewModel has stored the organizations. A
     * notification's organization id above 0 then becomes the selected one. The wrapped
     * notification is passed on unchanged under the same key, and nothing is added when that extra
     * is absent.
     */
    private fun handleNotificationIntent() {
        intent?.let {
            val parcelable = it.getParcelableExtra<Parcelable>(Notification.parcelKey)?: return

            val notification = Parcels.unwrap<Notification>(parcelable)
            if(notification.organizationId >0){
                viewModel.appState.setSelectedOrganizationId(notification.organizationId)
            }

            extras.putParcelable(Notification.parcelKey, parcelable)
        }
    }


    private fun injectDependencies() {
        (application as NorrinorApp).appComponent.inject(this)
    }

    private fun handleNavigationTarget(navigationTarget: SplashViewModel.Companion.SplashNavigationTargets?) {
        navigationTarget?.let {
            when (navigationTarget) {
                SplashViewModel.Companion.SplashNavigationTargets.LOGIN -> navigator.navigateToLogin(this)

                // This passes a copy of the ViewModel's pending documents. Unlike FINISH and
                // CHOOSE_ORG, the splash is not finished here or for LOGIN, so returning to it
                // resumes it and reruns the check.
                SplashViewModel.Companion.SplashNavigationTargets.REVIEW_DOCUMENTS -> {
                    val intent = DocumentActivity.createIntent(this, ArrayList(viewModel.documents))
                    startActivity(intent)
                }

                SplashViewModel.Companion.SplashNavigationTargets.FINISH -> {
                    handleNotificationIntent()
                    val homeIntent = Intent(this@SplashActivity, HomeActivity::class.java)
                    homeIntent.putExtras(extras)
                    startActivity(homeIntent)
                    finish()
                }

                SplashViewModel.Companion.SplashNavigationTargets.CHOOSE_ORG -> {
                    navigator.navigateToOrganizationChooser(this)
                    finish()
                }
            }
        }

    }

    private fun onVersionCheckComplete() {
        viewModel.checkLoggedUser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        injectDependencies()

        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        // Clearing happens in onCreate, before onResume can start the version check, so the first
        // routing begins from a cleared state.
        viewModel.appState.clear()
        if (hasAnimatedSplash()) {
            setContentView(R.layout.activity_splash)
            Glide.with(this).load(R.drawable.ic_splashlogo_anim)
                    .into(DrawableImageViewTarget(findViewById<ImageView>(id.splash_logo)))
        }

        viewModel.navigationTargets.observe(this, Observer { navigationTarget -> handleNavigationTarget(navigationTarget) })
    }

    override fun onResume() {
        super.onResume()

        // The listener is set before checkVersion so that completion reaches checkLoggedUser.
        // Because this runs on every resume, each return to the splash repeats the version check
        // and the routing.
        versionCheckService.setListener { onVersionCheckComplete() }
        versionCheckService.setActivity(this)

        versionCheckService.checkVersion()
    }
}
