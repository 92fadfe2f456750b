/*
 * Runs a combined login and registration screen backed by LoginViewModel. Text fields and
 * checkboxes push each change into the view model, and observers on formType, formStatus,
 * validationErrors, emptyEmailEvent and recoverEvent update the views. The two forms are produced
 * by toggling view visibility. FormStatus moves the screen through idle, loading, success, error
 * and pending-documents states, morphing the submit button and finishing with RESULT_OK on
 * success. Facebook login results reach the registered callback through the CallbackManager in
 * onActivityResult, except for the documents request, which is handled directly. Most handlers
 * live in the private companion and take the activity as a parameter.
 */
package com.norrinor.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.dd.morphingbutton.MorphingButton
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.norrinor.core.network.netErrors.APIErrorType
import com.norrinor.core.network.netErrors.NetErrorUtils
import com.norrinor.core.ui.document.DocumentActivity
import com.norrinor.core.utils.ColorUtils
import com.norrinor.login.AuthValidator.ValidationErrors
import com.norrinor.proclub.extensions.setOnTextChanged
import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment

/**
 * Shows a non-cancelable alert with a fixed title and icon. Its single positive button is the only
 * way to close it.
 */
fun Activity.showAlert(message: String) {
    AlertDialog.Builder(this)
            .setTitle(R.string.alert_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, { dialog, which -> dismissDialog(dialog, which) })
            .setCancelable(false)
            .setIcon(R.drawable.alert_icon)
            .show()
}


fun Activity.hideKeyboard() {
    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocus = this@hideKeyboard.currentFocus
    // With no focused view the token passed here is null, which is why the fallback below uses the
    // decor view's token.
    im.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    // If the input method is still active, a second attempt hides it through the window's own token.
    if (im.isActive) {
        im.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}

private fun dismissDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
}

class LoginActivity : AppCompatActivity() {

    /**
     * Loaded in onCreate and shared by every shakeView call, so no shake can run before onCreate.
     */
    private lateinit var shakeAnimation: Animation
    private lateinit var viewModel: LoginViewModel

    /**
     * Resolved on first use, which has to come after setContentView so that the sheet view exists;
     * setupBottomSheets is the first user.
     */
    private val privacySheetBehaviour: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(findViewById<View>(R.id.privacySheet))
    }
    private val termsSheetBehaviour: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(findViewById<View>(R.id.termsSheet))
    }

    /**
     * Feeds activity results to the Facebook SDK; onActivityResult forwards to it every request
     * except the documents one.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * The callback is registered while the activity is being constructed, before viewModel is set.
     * Its methods read viewModel only when a result arrives through onActivityResult, which runs
     * after onCreate.
     */
    private val loginManager: LoginManager = LoginManager.getInstance().apply {
        registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    Log.d("LoginActivity", "Fb cancel")
                    // A cancelled Facebook login returns the form to IDLE, which re-enables the
                    // inputs and hides the loader.
                    viewModel.formStatus.setValue(LoginViewModel.FormStatus.IDLE())
                }

                override fun onError(error: FacebookException) {
                    Log.e("LoginActivity", "Fb onError $error")
                    viewModel.formStatus.setValue(LoginViewModel.FormStatus.ERROR(error))
                }

                override fun onSuccess(result: LoginResult) {
                    Log.d("LoginActivity", "Fb onSuccess $result")
                    // The view model receives only the token string. The Facebook SDK session is
                    // then logged out straight away.
                    viewModel.loginWithFb(result.accessToken.token)
                    logOut()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Pending documents
        if (requestCode == REQUEST_PENDING_DOCUMENTS) {
            // A documents flow that succeeded retries the Facebook login; any other result gives
            // the form back. Neither is forwarded to the Facebook callback manager.
            if (resultCode == RESULT_OK) viewModel.retryFbLogin()
            else viewModel.formStatus.setValue(LoginViewModel.FormStatus.IDLE())
            return
        }

        // Results other than REQUEST_PENDING_DOCUMENTS reach the Facebook callbacks registered on
        // loginManager only through this call.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        // The shake animation comes from the core module's resources, not from this module's R.
        shakeAnimation = AnimationUtils.loadAnimation(this, com.norrinor.core.R.anim.input_shake)

        // The view model comes from a ViewModelProvider using Factory(), so it outlives
        // configuration changes, while the observers below are attached again on every onCreate.
        viewModel = ViewModelProviders.of(this, Factory()).get(LoginViewModel::class.java)

        //Observe view model data
        viewModel.formType.observe(this) { onFormTypeChanged(this, it) }
        // Observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        viewModel.formStatus.observe(this) { onFormStatusChanged(this, it) }
        // The event payload is ignored; each emission builds and shows a new missing-email dialog.
        viewModel.emptyEmailEvent.observe(this) { showEmailDialog(this, it) }

        //Click listeners
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener { onCloseClick(this, it) }
        findViewById<TextView>(R.id.lblGoLogin).setOnClickListener { onLoginLinkClick(this, it) }
        findViewById<Button>(R.id.btnGoRegistration).setOnClickListener { onRegistrationLinkClick(this, it) }
        findViewById<Button>(R.id.btnFbLogin).setOnClickListener { onFacebookLoginClick(this, it) }

        //Form inputs
        findViewById<TextInputEditText>(R.id.edtEmail).setOnTextChanged { viewModel.email.setValue(it) }
        // A mismatch with the email is reported as NOT_MATCHING_EMAIL on edtEmailcheckLayout.
        findViewById<TextInputEditText>(R.id.edtEmailcheck).setOnTextChanged { viewModel.emailConfirm.setValue(it) }
        findViewById<TextInputEditText>(R.id.edtPassword).setOnTextChanged { viewModel.password.setValue(it) }
        findViewById<TextInputEditText>(R.id.edtName).setOnTextChanged { viewModel.firstName.setValue(it) }
        findViewById<TextInputEditText>(R.id.edtLastName).setOnTextChanged { viewModel.lastName.setValue(it) }

        // Checkbox state is read on click rather than through a change listener, so only user taps
        // reach the view model.
        findViewById<CheckBox>(R.id.checkBoxTerms).setOnClickListener { onTermsCheckChanged(this, it) }
        findViewById<CheckBox>(R.id.checkBoxPrivacy).setOnClickListener { onPrivacyCheckChanged(this, it) }

        // Submit shows errors with a shake and then always calls submit; see onSignUpClick.
        findViewById<MorphingButton>(R.id.btnLoginSignUp).setOnClickListener { onSignUpClick(this, it) }


        //Validations
        viewModel.validationErrors.observe(this) { onValidationErrors(this, it) }

        //Load login image
        LoginLibConfig.logoResId?.let {
            // The logo is replaced only when LoginLibConfig.logoResId is set; otherwise the
            // layout's own image stays.
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.logoImage))
        }

        //Modal
        findViewById<ImageView>(R.id.closeBtn).visibility =
            if (LoginLibConfig.isModal) View.VISIBLE else View.INVISIBLE

        //BottomSheet
        setupBottomSheets()


        // recoverEvent carries no value; each emission opens viewModel.siteUri in a custom tab.
        viewModel.recoverEvent.observe(this) { onCustomTabRequested(this, it) }


        //Forgot password
        findViewById<Button>(R.id.btnRecoverPassword).setOnClickListener { onRecoverPasswordClick(this, it) }

    }

    private fun setupBottomSheets() {

        val privacySheet = findViewById<ViewGroup>(R.id.privacySheet)
        privacySheet.apply {
            // Each time a drag starts, the state is forced to STATE_EXPANDED, so dragging does not
            // close the sheet and closing is left to figureOutBtn.
            privacySheetBehaviour.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        privacySheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) { /* NOP */
                }
            })
            // Inside apply, height is the sheet's own. In onCreate the sheet has not been laid out
            // yet, so this is normally 0 and the collapsed sheet shows nothing.
            privacySheetBehaviour.setPeekHeight(height)
            privacySheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)

            // Inside apply, findViewById resolves to the sheet's View.findViewById. That lets each
            // sheet find its own collapsePrivacyBtn, figureOutBtn and privacyContent even though
            // both sheets use the same ids. getString still resolves to the activity.
            findViewById<TextView>(R.id.collapsePrivacyBtn).text = getString(R.string.privacy_policy)
            findViewById<ImageView>(R.id.figureOutBtn).setOnClickListener { collapsePrivacySheet(this@LoginActivity, it) }
            // A plain WebViewClient keeps link navigation inside the WebView instead of sending it
            // to a browser.
            findViewById<WebView>(R.id.privacyContent).webViewClient = WebViewClient()
        }

        // The sheet is passed so that showPrivacySheet loads the HTML into this sheet's own
        // WebView.
        findViewById<TextView>(R.id.linkPrivacy).setOnClickListener { showPrivacySheet(this@LoginActivity, privacySheet, it) }

        val termsSheet = findViewById<ViewGroup>(R.id.termsSheet)
        termsSheet.apply {
            termsSheetBehaviour.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        termsSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) { /* NOP */
                }
            })
            termsSheetBehaviour.setPeekHeight(height)
            termsSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)

            // These are the same ids as in the privacy sheet, resolved within termsSheet.
            findViewById<TextView>(R.id.collapsePrivacyBtn).text = getString(R.string.terms_of_service)
            findViewById<ImageView>(R.id.figureOutBtn).setOnClickListener { collapseTermsSheet(this@LoginActivity, it) }
            findViewById<WebView>(R.id.privacyContent).webViewClient = WebViewClient()
        }

        findViewById<TextView>(R.id.linkTerms).setOnClickListener { showTermsSheet(this@LoginActivity, termsSheet, it) }
    }

    /**
     * A null argument clears all five text layouts, while a given layout clears only itself.
     * Disabling errors after nulling the text also hides the error area.
     */
    private fun clearFieldErrors(input: TextInputLayout?) {
        if (input == null) {
            arrayOf(
                findViewById<TextInputLayout>(R.id.edtEmailLayout),
                findViewById<TextInputLayout>(R.id.edtEmailcheckLayout),
                findViewById<TextInputLayout>(R.id.edtPasswordLayout),
                findViewById<TextInputLayout>(R.id.edtNameLayout),
                findViewById<TextInputLayout>(R.id.edtLastNameLayout)
            )
            .forEach {
                it.error = null
                it.isErrorEnabled = false
            }
            return
        }

        input.error = null
        input.isErrorEnabled = false
    }

    /**
     * closeBtn and btnRecoverPassword are not in this list, so loading does not disable them.
     */
    private fun setFormEnabled(enabled: Boolean) {
        arrayOf<View>(
            findViewById<Button>(R.id.btnFbLogin),
            findViewById<TextInputEditText>(R.id.edtEmail),
            findViewById<TextInputEditText>(R.id.edtEmailcheck),
            findViewById<TextInputEditText>(R.id.edtPassword),
            findViewById<TextInputEditText>(R.id.edtName),
            findViewById<TextInputEditText>(R.id.edtLastName),
            findViewById<CheckBox>(R.id.checkBoxTerms),
            findViewById<MorphingButton>(R.id.btnLoginSignUp),
            findViewById<Button>(R.id.btnGoRegistration),
            findViewById<TextView>(R.id.lblGoLogin),
            findViewById<CheckBox>(R.id.checkBoxPrivacy)
        )
            .forEach { it.isEnabled = enabled }
    }

    private fun disableForm() {
        setFormEnabled(false)
    }

    /**
     * Hides the login-only controls and shows the confirmation field, the name fields and both
     * checkboxes with their links.
     */
    private fun showRegistrationForm() {
        arrayOf<View>(
            findViewById<LinearLayout>(R.id.btnGoRegistrationL),
            findViewById<Button>(R.id.btnRecoverPassword)
        ).forEach { it.visibility = View.GONE }

        arrayOf<View>(
            findViewById<TextInputLayout>(R.id.edtEmailcheckLayout),
            findViewById<TextInputLayout>(R.id.edtNameLayout),
            findViewById<TextInputLayout>(R.id.edtLastNameLayout),
            findViewById<CheckBox>(R.id.checkBoxTerms),
            findViewById<TextView>(R.id.linkTerms),
            findViewById<CheckBox>(R.id.checkBoxPrivacy),
            findViewById<TextView>(R.id.linkPrivacy)
        ).forEach { it.visibility = View.VISIBLE }

        // btnFbLogin and fbOrText are set to GONE here as in showLoginForm. Only the button label
        // differs between the forms.
        arrayOf<View>(
            findViewById<Button>(R.id.btnFbLogin),
            findViewById<TextView>(R.id.fbOrText)
        ).forEach { it.visibility = View.GONE }

        findViewById<MorphingButton>(R.id.btnLoginSignUp).text = getString(R.string.sign_up)
        findViewById<Button>(R.id.btnFbLogin).text = getString(R.string.fb_sign_up)
        // In the registration form lblGoLogin is an enabled link that switches back to the login
        // form.
        findViewById<TextView>(R.id.lblGoLogin).apply {
            text = getString(R.string.go_to_login)
            isEnabled = true
        }
    }

    /**
     * Mirrors showRegistrationForm. logoImage is made visible here, and showRegistrationForm never
     * hides it.
     */
    private fun showLoginForm() {
        arrayOf<View>(
            findViewById<TextInputLayout>(R.id.edtEmailcheckLayout),
            findViewById<TextInputLayout>(R.id.edtNameLayout),
            findViewById<TextInputLayout>(R.id.edtLastNameLayout),
            findViewById<CheckBox>(R.id.checkBoxTerms),
            findViewById<TextView>(R.id.linkTerms),
            findViewById<CheckBox>(R.id.checkBoxPrivacy),
            findViewById<TextView>(R.id.linkPrivacy)
        ).forEach { it.visibility = View.GONE }

        arrayOf<View>(
            findViewById<ImageView>(R.id.logoImage),
            findViewById<LinearLayout>(R.id.btnGoRegistrationL),
            findViewById<Button>(R.id.btnRecoverPassword)
        ).forEach { it.visibility = View.VISIBLE }

        arrayOf<View>(
            findViewById<Button>(R.id.btnFbLogin),
            findViewById<TextView>(R.id.fbOrText)
        ).forEach { it.visibility = View.GONE }

        findViewById<Button>(R.id.btnFbLogin).text = getString(R.string.fb_login)
        findViewById<MorphingButton>(R.id.btnLoginSignUp).text = getString(R.string.login)
        // In the login form the label is disabled, so clicks do nothing. Its text is the two
        // resource strings joined by a space, followed by "?".
        findViewById<TextView>(R.id.lblGoLogin).apply {
            text = getString(R.string.login_label_start) + " " + getString(R.string.login_label_end) + "?"
            isEnabled = false
        }

        // In the login form the password is the last field, so its keyboard action becomes DONE.
        // showRegistrationForm does not change this back.
        findViewById<TextInputEditText>(R.id.edtPassword).imeOptions = EditorInfo.IME_ACTION_DONE

    }

    /**
     * RESULT_OK is the only success signal to the caller; onCloseClick finishes with
     * RESULT_CANCELED instead.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.loader).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * shouldShake is true on submit and false for live validation. Empty-field and checkbox errors
     * only shake and never set text. INVALID_EMAIL, NOT_MATCHING_EMAIL and PASSWORD_LENGTH also
     * put error text on their layout. After the loop, each of those three layouts whose error is
     * absent from the list is cleared, so [PASSWORD_EMPTY] clears all three texts.
     */
    private fun showValidationErrors(errors: List<ValidationErrors>, shouldShake: Boolean) {
        errors.forEach {
            when (it) {
                ValidationErrors.EMAIL_EMPTY -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtEmailLayout).shakeView()
                }
                ValidationErrors.EMAIL_CONFIRM_EMPTY -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtEmailcheckLayout).shakeView()
                }
                ValidationErrors.PASSWORD_EMPTY -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtPasswordLayout).shakeView()
                }
                ValidationErrors.NAME_EMPTY -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtNameLayout).shakeView()
                }
                ValidationErrors.SURNAME_EMPTY -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtLastNameLayout).shakeView()
                }
                ValidationErrors.INVALID_EMAIL -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtEmailLayout).shakeView()

                    // The text is assigned only when it differs from the error already shown.
                    if (findViewById<TextInputLayout>(R.id.edtEmailLayout) == null ||
                        findViewById<TextInputLayout>(R.id.edtEmailLayout).error != getString(R.string.error_invalid_email)
                    ) {
                        findViewById<TextInputLayout>(R.id.edtEmailLayout).error = getString(R.string.error_invalid_email)
                    }
                }
                ValidationErrors.NOT_MATCHING_EMAIL -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtEmailcheckLayout).shakeView()
                    findViewById<TextInputLayout>(R.id.edtEmailcheckLayout).error = getString(R.string.error_email_not_matching)
                }
                ValidationErrors.PASSWORD_LENGTH -> {
                    if (shouldShake) findViewById<TextInputLayout>(R.id.edtPasswordLayout).shakeView()
                    findViewById<TextInputLayout>(R.id.edtPasswordLayout).error = getString(R.string.error_password_length)
                }
                ValidationErrors.TERMS_NOT_CHECKED -> {
                    if (shouldShake) findViewById<CheckBox>(R.id.checkBoxTerms).shakeView()
                    if (shouldShake) findViewById<TextView>(R.id.linkTerms).shakeView()
                }
                ValidationErrors.PRIVACY_NOT_CHECKED -> {
                    if (shouldShake) findViewById<CheckBox>(R.id.checkBoxPrivacy).shakeView()
                    if (shouldShake) findViewById<TextView>(R.id.linkPrivacy).shakeView()
                }
            }
        }

        if (!errors.contains(ValidationErrors.INVALID_EMAIL))
            clearFieldErrors(findViewById<TextInputLayout>(R.id.edtEmailLayout))

        if (!errors.contains(ValidationErrors.NOT_MATCHING_EMAIL))
            clearFieldErrors(findViewById<TextInputLayout>(R.id.edtEmailcheckLayout))

        if (!errors.contains(ValidationErrors.PASSWORD_LENGTH))
            clearFieldErrors(findViewById<TextInputLayout>(R.id.edtPasswordLayout))

    }

    /**
     * Clearing first restarts the shake if it is still running. Every view shares the single
     * shakeAnimation instance.
     */
    private fun View.shakeView() {
        clearAnimation()
        startAnimation(shakeAnimation)
    }

    private fun openCustomTab() {
        val siteUri = viewModel.siteUri

        // Opens siteUri in a custom tab with the page title shown. The last argument is the
        // fallback, which starts a plain ACTION_VIEW intent for the same uri.
        CustomTabsHelperFragment.open(
            this,
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build(),
            siteUri
        ) { activity, uri -> startViewIntent(activity, uri) }
    }

    private fun startViewIntent(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Handlers take the activity as a parameter, and the lambdas in onCreate pass this to them.
     */
    private companion object {

        /**
         * Request code for DocumentActivity, matched in onActivityResult so that its result is
         * kept away from the Facebook CallbackManager.
         */
        const val REQUEST_PENDING_DOCUMENTS = 724

        fun onRecoverPasswordClick(activity: LoginActivity, v: View) {
            activity.viewModel.requestRecover()
        }

        /**
         * Turns on live validation, then shows the current errors with a shake. submit is called
         * whatever errors were found. validateForm runs a second time only for the log line.
         */
        private fun onSignUpClick(activity: LoginActivity, v: View) {
            activity.viewModel.isValidationActive = true
            activity.showValidationErrors(activity.viewModel.validateForm(), true)
            Log.d("VALIDATION", activity.viewModel.validateForm().toString())
            activity.viewModel.submit()
        }

        private fun onTermsCheckChanged(activity: LoginActivity, v: View) {
            // The state is read from the checkbox by id; v is not used.
            activity.viewModel.termsAccepted.setValue(activity.findViewById<CheckBox>(R.id.checkBoxTerms).isChecked)
        }

        private fun onPrivacyCheckChanged(activity: LoginActivity, v: View) {
            activity.viewModel.privacyAccepted.setValue(activity.findViewById<CheckBox>(R.id.checkBoxPrivacy).isChecked)
        }

        private fun onFacebookLoginClick(activity: LoginActivity, v: View) {
            // LOADING is set first so the form is disabled while the Facebook screen is open. The
            // outcome returns through onActivityResult to the callback registered on loginManager.
            activity.viewModel.formStatus.setValue(LoginViewModel.FormStatus.LOADING())

            activity.loginManager.logInWithReadPermissions(activity, listOf("public_profile", "email"))
        }

        private fun onRegistrationLinkClick(activity: LoginActivity, v: View) {
            activity.viewModel.formType.setValue(LoginViewModel.FormType.REGISTRATION_FORM)
        }

        /**
         * A null list is ignored. Errors arriving here are shown without a shake.
         */
        private fun onValidationErrors(
            activity: LoginActivity,
            validationErrors: List<ValidationErrors>?
        ) {
            validationErrors?.let {
                activity.showValidationErrors(it, false)
            }
        }

        private fun onFormTypeChanged(activity: LoginActivity, formType: LoginViewModel.FormType?) {
            // Switching forms clears every field error and turns live validation off until the
            // next submit.
            activity.clearFieldErrors(null)
            activity.viewModel.isValidationActive = false

            when (formType) {
                LoginViewModel.FormType.LOGIN_FORM -> {
                    activity.showLoginForm()
                }
                LoginViewModel.FormType.REGISTRATION_FORM -> {
                    activity.showRegistrationForm()
                }
                null -> {}
            }
        }

        private fun onFormStatusChanged(
            activity: LoginActivity,
            formStatus: LoginViewModel.FormStatus?
        ) {
            when (formStatus) {
                is LoginViewModel.FormStatus.IDLE -> {
                    activity.setLoading(false)
                    activity.setFormEnabled(true)
                }
                is LoginViewModel.FormStatus.LOADING -> {
                    activity.setLoading(true)
                    activity.disableForm()
                }
                is LoginViewModel.FormStatus.SUCCESS -> {
                    // The submit button morphs into a success circle over 500 ms. The activity
                    // finishes with RESULT_OK 800 ms after the morph starts.
                    activity.setLoading(false)

                    activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).morph(
                        MorphingButton.Params.create()
                            .duration(500)
                            .cornerRadius(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .width(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .height(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .color(ContextCompat.getColor(activity, R.color.success))
                            .colorPressed(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.success_pressed
                                )
                            )
                            .icon(R.drawable.ic_success)
                    )

                    // Handler() takes the current thread's looper; observers run on the main
                    // thread, so the delayed work also runs there.
                    Handler().postDelayed(
                        {
                            activity.finishWithResult()
                        },
                        800
                    )

                }
                is LoginViewModel.FormStatus.ERROR -> {

                    activity.setLoading(false)

                    // The button's size and label are captured before the error morph so that the
                    // later morph can restore them.
                    val height = activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).height
                    val width = activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).width
                    val text = activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).text

                    activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).morph(
                        MorphingButton.Params.create()
                            .duration(500)
                            .cornerRadius(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .width(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .height(activity.resources.getDimensionPixelOffset(R.dimen.morph_button_size))
                            .color(ContextCompat.getColor(activity, R.color.error))
                            .colorPressed(ContextCompat.getColor(activity, R.color.error_pressed))
                            .icon(R.drawable.ic_error)
                    )

                    // Timeline: the error circle morphs from 0 to 500 ms, the restore to the saved
                    // size and label starts at 800 ms and lasts 300 ms, and at 1100 ms the status
                    // returns to IDLE and the alert appears.
                    Handler().postDelayed(
                        {
                            activity.findViewById<MorphingButton>(R.id.btnLoginSignUp).morph(
                                MorphingButton.Params.create()
                                    .duration(300)
                                    .cornerRadius(0)
                                    .width(width)
                                    .height(height)
                                    .color(ColorUtils.getPrimaryColor(activity))
                                    .colorPressed(ColorUtils.getPrimaryColor(activity))
                                    .text(text.toString())
                            )
                        },
                        800
                    )

                    Handler().postDelayed(
                        {
                            //Reset form status
                            activity.viewModel.formStatus.setValue(LoginViewModel.FormStatus.IDLE())

                            // formStatus is a parameter, so it stays smart-cast to ERROR inside
                            // this lambda and its throwable is reachable. The message is built
                            // with the LOGIN error type.
                            val errorMsg = NetErrorUtils.parseError(
                                formStatus.throwable,
                                APIErrorType.LOGIN,
                                activity
                            ).message

                            //Show error message
                            if (!activity.isFinishing)
                                // The alert is skipped if the activity began finishing during the
                                // 1100 ms wait.
                                activity.showAlert(errorMsg)

                        },
                        1100
                    )
                }
                is LoginViewModel.FormStatus.PENDINGDOCUMENTS -> {
                    activity.setLoading(false)

                    // DocumentActivity gets the pending documents and the Facebook token. Its
                    // result returns under REQUEST_PENDING_DOCUMENTS, where RESULT_OK retries the
                    // Facebook login and anything else resets the form to IDLE.
                    activity.startActivityForResult(
                        DocumentActivity.createIntent(
                            activity,
                            formStatus.documents,
                            formStatus.fbToken
                        ),
                        REQUEST_PENDING_DOCUMENTS
                    )
                }
                null -> {}
            }

        }

        private fun onEmailDialogConfirm(activity: LoginActivity, dialog: DialogInterface, which: Int) {
            // The typed address already reached the view model through fbEmail on each edit, so
            // confirming only submits it.
            activity.apply {
                hideKeyboard()
                viewModel.submitFbEmail()
            }
        }

        private fun showEmailDialog(activity: LoginActivity, o: Any?) {
            // A new EditText is built for each emptyEmailEvent; every change is passed to
            // fbEmail.
            val emailEditText = EditText(activity).apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnTextChanged { activity.viewModel.fbEmail = it }
            }

            // The dialog cannot be cancelled, so OK is the only way out, and OK always calls
            // submitFbEmail, even with an empty field.
            AlertDialog.Builder(activity)
                .setTitle(R.string.missing_email)
                .setMessage(R.string.missing_email_info)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    onEmailDialogConfirm(activity, dialog, which)
                }
                .setCancelable(false)
                .setIcon(R.drawable.ic_dialog_email)
                .setView(emailEditText)
                .show()
        }

        private fun onCloseClick(activity: LoginActivity, v: View) {
            activity.apply {
                // Finishes with RESULT_CANCELED, the counterpart of finishWithResult. closeBtn is
                // visible only when LoginLibConfig.isModal is true.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        private fun onLoginLinkClick(activity: LoginActivity, v: View) {
            activity.viewModel.formType.setValue(LoginViewModel.FormType.LOGIN_FORM)
        }

        /**
         * recoverEvent carries no value, so the argument is ignored.
         */
        private fun onCustomTabRequested(activity: LoginActivity, v: Void?) {
            activity.openCustomTab()
        }

        private fun collapsePrivacySheet(activity: LoginActivity, view: View) {
            activity.privacySheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        private fun showPrivacySheet(
            activity: LoginActivity,
            sheet: ViewGroup,
            v: View
        ) = activity.apply {

            // When privacyPolicy is null, the sheet still expands and shows whatever it held
            // before. showTermsSheet instead stays collapsed when termsText is null.
            viewModel.privacyPolicy?.let {
                sheet.findViewById<WebView>(R.id.privacyContent).loadData(it, "text/html", "utf-8")
            }

            privacySheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED)

        }

        private fun collapseTermsSheet(activity: LoginActivity, view: View) {
            activity.termsSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        private fun showTermsSheet(
            activity: LoginActivity,
            sheet: ViewGroup,
            v: View
        ) = activity.apply {

            // The terms sheet expands only when termsText is present; the HTML is loaded as UTF-8
            // text/html.
            viewModel.termsText?.let {
                sheet.findViewById<WebView>(R.id.privacyContent).loadData(it, "text/html", "utf-8")
                termsSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
            }

        }
    }
}
