/*
 * Drives a login and registration screen. Form fields live in LiveData and are checked through
 * AuthValidator, and NorrinorAPI calls run on the io scheduler with results delivered on the main
 * thread. Progress is reported through formStatus: LOADING, then a token saved in appState, then a
 * load of the logged user that ends in SUCCESS or ERROR. Facebook login branches on the network
 * error code, either listing pending documents or asking for an email, and keeps the token for a
 * later retry. Creating the model also fetches the terms, the privacy policy and the site URL.
 */
package com.norrinor.login

import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.norrinor.core.exceptions.InvalidInputException
import com.norrinor.core.extensions.mapNetworkErrors
import com.norrinor.core.models.Document
import com.norrinor.core.models.DocumentType
import com.norrinor.core.models.EnjResponse
import com.norrinor.core.models.Token
import com.norrinor.core.models.Url
import com.norrinor.core.models.User
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.network.error.EnjNetworkException
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SingleLiveEvent
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginViewModel(val norrinorAPI: NorrinorAPI,
                     val appState: AppState) : ViewModel() {

    /**
     * Called only after a token has been saved, either by onFbLoginSuccess or when the login or
     * registration stream completes. Success stores the user in appState and emits SUCCESS; any
     * failure emits ERROR.
     */
    private fun loadLoggedUser() {
        norrinorAPI.getLoggedUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onUserLoaded(it) }, { onUserLoadError(it) })
    }

    val formType = MutableLiveData<FormType>()
    val formStatus = MutableLiveData<FormStatus>()
    /**
     * Fired when Facebook login fails with the "empty_email" code, so the UI can collect fbEmail
     * for submitFbEmail.
     */
    val emptyEmailEvent = SingleLiveEvent<Any>()

    private val recoverPath = "recover.php"
    /**
     * Fired by requestRecover; recoverPath is appended to the site URL in onSiteLoaded.
     */
    val recoverEvent = SingleLiveEvent<Void>()

    val email = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val emailConfirm = MutableLiveData<String>()
    val firstName = MutableLiveData<String>()
    val lastName = MutableLiveData<String>()
    val termsAccepted = MutableLiveData<Boolean>()
    val privacyAccepted = MutableLiveData<Boolean>()

    /**
     * Read by submitFbEmail and checked there with AuthValidator.validateEmail before use.
     */
    var fbEmail = ""
        set(value) { field = value }
    private var fbToken: String? = null
    /**
     * The request map always carries "token" and adds "email" only when one is given, so
     * retryFbLogin sends the token alone. Errors pass through mapNetworkErrors before
     * onFbLoginError looks for an EnjNetworkException.
     */
    fun loginWithFb(token: String, email: String? = null) {
        val map = mutableMapOf<String, String>()
        map["token"] = token
        if (email != null) {
            map["email"] = email
        }
        norrinorAPI.fbLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .mapNetworkErrors()
                .subscribe({ onFbLoginSuccess(it) }, { onFbLoginError(token, it) })
    }

    private fun onFbLoginSuccess(it: Token) {
        appState.saveToken(it.token)
        loadLoggedUser()
    }

    /**
     * Only an EnjNetworkException is branched on its code; any other throwable, and any unknown
     * code, becomes a plain ERROR status.
     */
    private fun onFbLoginError(token: String, it: Throwable) {
        (it as? EnjNetworkException)?.apply {
            // The token is kept for retryFbLogin (after the documents) and submitFbEmail.
            fbToken = token
            when (code()) {
                "documents_required" -> {
                    // Pending documents are fetched with the same Facebook token. The resulting
                    // PENDINGDOCUMENTS status also carries that token.
                    norrinorAPI.getPendingDocumentList(token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ onPendingDocumentsLoaded(token, it) }, { onPendingDocumentsError(it, this) })

                }
                "empty_email" -> {
                    emptyEmailEvent.call()
                }
                else -> formStatus.setValue(FormStatus.ERROR(it))
            }
        } ?: formStatus.setValue(FormStatus.ERROR(it))
    }

    /**
     * If the document fetch fails, the original login error is reported rather than the fetch
     * error.
     */
    private fun onPendingDocumentsError(it: Throwable, loginError: EnjNetworkException) {
        formStatus.setValue(FormStatus.ERROR(loginError))
    }

    private fun onPendingDocumentsLoaded(token: String, it: EnjResponse<List<Document>>) {
        // The list is copied into an ArrayList because PENDINGDOCUMENTS requires that type.
        formStatus.setValue(FormStatus.PENDINGDOCUMENTS(ArrayList(it.data), token))
    }

    /**
     * When validation returns errors, nothing is sent and formStatus is left unchanged. When
     * formType is neither form, the safe-call chain yields null and no request is subscribed.
     */
    fun submit() {
        val errors = validateForm()
        if (errors.isEmpty()) {
            formStatus.setValue(FormStatus.LOADING())
            when (formType.value) {
                FormType.LOGIN_FORM -> {
                    norrinorAPI.login(email.value, password.value)
                }
                FormType.REGISTRATION_FORM -> {
                    norrinorAPI.registration(email.value, firstName.value, lastName.value, password.value)
                }
                else -> null
            }?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ onLoginSuccess(it) }, { onLoginError(it) }, { onLoginComplete() })

        }
    }

    /**
     * The user is loaded on completion rather than on the emitted token, so onLoginSuccess has
     * already saved the token by the time the user is fetched.
     */
    private fun onLoginComplete() {
        loadLoggedUser()
    }

    private fun onLoginError(it: Throwable) {
        formStatus.setValue(FormStatus.ERROR(it))
    }

    private fun onLoginSuccess(it: Token) {
        appState.saveToken(it.token)
    }

    private fun onUserLoadError(it: Throwable) {
        formStatus.setValue(FormStatus.ERROR(it))
    }

    private fun onUserLoaded(user: User) {
        appState.updateUser(user)
        formStatus.setValue(FormStatus.SUCCESS())
    }

    var termsText: String? = null
    var privacyPolicy: String? = null
    var siteUri: Uri? = null

    /**
     * Until this is set to true, edits to the form fields do not update validationErrors.
     */
    var isValidationActive = false
        set(value) { field = value }
    val validationErrors = MediatorLiveData<List<AuthValidator.ValidationErrors>>()

    /**
     * formType is set before any validation can run, so validateForm starts on the login branch.
     * If appState already reports a login, SUCCESS is emitted at once while the three fetches
     * still run.
     */
    init {
        formType.setValue(FormType.LOGIN_FORM)
        formStatus.setValue(FormStatus.IDLE())
        norrinorAPI.getDocumentContent(DocumentType.TERMS.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onTermsLoaded(it) }, { onTermsError(it) })
        norrinorAPI.getDocumentContent(DocumentType.PRIVACY_POLICY.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onPrivacyPolicyLoaded(it) }, { onPrivacyPolicyError(it) })
        norrinorAPI.getSite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSiteLoaded(it) }, { onSiteError(it) })
        if (appState.isLoggedIn()) {
            formStatus.setValue(FormStatus.SUCCESS())
        }
        for (liveData in listOf(email,
                password,
                emailConfirm,
                firstName,
                lastName,
                termsAccepted,
                privacyAccepted)) {
            // Every field change re-runs the whole validation for the current form type. The
            // mediator observes its sources only while validationErrors itself has an active
            // observer.
            validationErrors.addSource(liveData, Observer {
                if (isValidationActive) {
                    validationErrors.setValue(validateForm())
                }
            })
        }
    }

    /**
     * Null fields are passed as "" or false. For example, on the login form with email unset and
     * password "x", the call becomes validateEmailAndPassword("", "x").
     */
    fun validateForm(): List<AuthValidator.ValidationErrors> {
        return when (formType.value) {
            FormType.LOGIN_FORM -> {
                AuthValidator.validateEmailAndPassword(email.value ?: "", password.value ?: "")
            }
            FormType.REGISTRATION_FORM -> {
                AuthValidator.validateRegistration(email.value ?: "",
                        password.value ?: "",
                        emailConfirm.value ?: "",
                        firstName.value ?: "",
                        lastName.value ?: "",
                        termsAccepted.value ?: false,
                        privacyAccepted.value ?: false)
            }
            else -> emptyList()
        }
    }

    fun requestRecover() {
        recoverEvent.call()
    }

    /**
     * Does nothing until an earlier Facebook error has stored a token. The retry is sent without
     * an email.
     */
    fun retryFbLogin() {
        fbToken?.let {
            loginWithFb(it)
        }
    }

    /**
     * Both a valid fbEmail and a stored token are required. A missing token also produces the
     * invalid_email error.
     */
    fun submitFbEmail() {
        val errors = AuthValidator.validateEmail(fbEmail)
        if (errors.isEmpty() && fbToken != null) {
            formStatus.setValue(FormStatus.LOADING())
            loginWithFb(fbToken!!, fbEmail)
        } else {
            formStatus.setValue(FormStatus.ERROR(InvalidInputException(R.string.invalid_email)))
        }
    }

    private fun onTermsLoaded(it: ResponseBody) {
        // string() consumes the response body, so it can be read only once.
        termsText = it.string()
    }

    private fun onTermsError(it: Throwable) {
        it.printStackTrace()
        termsText = null
    }

    private fun onPrivacyPolicyLoaded(it: ResponseBody) {
        privacyPolicy = it.string()
    }

    private fun onPrivacyPolicyError(it: Throwable) {
        it.printStackTrace()
        privacyPolicy = null
    }

    private fun onSiteLoaded(url: Url) {
        // Plain string concatenation with no separator added, so a site URL ending in "site/"
        // becomes "site/recover.php".
        siteUri = Uri.parse(url.url + recoverPath)
    }

    private fun onSiteError(it: Throwable) {
        // Errors are ignored; siteUri stays unset.
    }

    /**
     * IDLE, LOADING and SUCCESS are classes, not objects, so each setValue call receives a new
     * instance.
     */
    sealed class FormStatus {
        class IDLE : FormStatus()
        class LOADING : FormStatus()
        class ERROR(val throwable: Throwable) : FormStatus()
        class PENDINGDOCUMENTS(val documents: ArrayList<Document>, val fbToken: String) : FormStatus()
        class SUCCESS : FormStatus()
    }

    enum class FormType {
        LOGIN_FORM,
        REGISTRATION_FORM
    }
}
