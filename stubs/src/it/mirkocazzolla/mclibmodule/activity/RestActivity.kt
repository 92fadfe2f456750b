// Stand-in for the mclibmodule library's REST activity (not public): REST calls over HTTP to the base url given to
// setupRest, with its headers, answered through onResponseMessage / onErrorMessage / onFailureMessage; the theme;
// fragments added to or replaced in a container.
package it.mirkocazzolla.mclibmodule.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.Fragment
import it.mirkocazzolla.mclibmodule.rest.RestClient

open class RestActivity : MaterialActivity() {

    lateinit var restClient: RestClient
        private set

    private val answers = Handler(Looper.getMainLooper()) { msg ->
        onLoadingStateChanged(false)
        when (msg.what) {
            RestClient.SUCCESS -> onResponseMessage(msg)
            RestClient.ERROR -> onErrorMessage(msg)
            else -> onFailureMessage(msg)
        }
        true
    }

    /** The app's version name, as the manifest gives it. */
    val version: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /** REST calls go to [baseUrl] and always send [headers]. */
    fun setupRest(baseUrl: String, headers: HashMap<String, String>) {
        restClient = RestClient(baseUrl, headers)
    }

    /** POSTs [params] to [url] with [headers]; the answer comes to this activity's on...Message methods. */
    fun callEndpoint(url: String, headers: HashMap<String, String>?, params: HashMap<String, String>?) {
        onLoadingStateChanged(true)
        restClient.call("POST", url, url, headers, params, answers)
    }

    fun hideLoading() = onLoadingStateChanged(false)

    fun applyTheme(style: Int) = setTheme(style)

    /** Adds [fragment] to [containerId]; on top of another fragment it goes on the back stack. */
    fun addFragment(fragment: Fragment, containerId: Int) {
        val transaction = supportFragmentManager.beginTransaction().add(containerId, fragment)
        if (supportFragmentManager.findFragmentById(containerId) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun replaceFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    open fun onResponseMessage(message: Message?) {}
    open fun onLoadingStateChanged(isHideOrFull: Boolean) {}
    open fun onErrorMessage(message: Message?) {}
    open fun onFailureMessage(message: Message?) {}
}
