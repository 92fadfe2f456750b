/*
 * Drives the login screen end to end under Robolectric, against the rows of LeagueServer's tables.
 * Each screen test opens LoginActivity through start(), then types into fields, clicks views and
 * waits on the outcome. Success is read from the activity finishing with RESULT_OK, from the
 * session store's user, from the "token" key in Hawk and from server rows. Refusals are read from
 * the latest dialog's message. The Facebook tests set AccessToken.currentAccessToken before each
 * click, and the documents flow hands its result back to the login screen with receiveResult, so
 * the order of clicks and results in those tests matters.
 */
package com.norrinor.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.facebook.AccessToken
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Document
import com.norrinor.core.ui.document.DocumentActivity
import com.norrinor.idle
import com.norrinor.login.AuthValidator.ValidationErrors.*
import com.norrinor.signIn
import com.norrinor.waitFor
import com.orhanobut.hawk.Hawk
import leagueserver.LeagueServer
import leagueserver.bool
import leagueserver.str
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(LeagueTestRunner::class)
class LoginActivityTest {

    /** The screen, opened through the app's `login` deep link. */
    private fun start(): LoginActivity {
        // Navigator starts the login screen from another activity for a result, so a bare resumed
        // caller is built only to capture that started intent from its shadow.
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Navigator(app()).navigateToLogin(caller)
        // Reading nextStartedActivityForResult takes the intent off the shadow's queue, so each
        // call of start() sees only its own navigation.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        // Resolving through the package manager proves the deep-link intent reaches LoginActivity
        // before the screen is built from that same intent.
        assertEquals(LoginActivity::class.java.name, app().packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /** waitFor, with the clock moving on for the screen's delayed steps. */
    private fun waitLonger(what: String, condition: () -> Boolean) =
            waitFor(what, 30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Returns null when the layout shows no error, so assertNull means the field currently passes
     * validation.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun Activity.enabled() = findViewById<View>(R.id.btnLoginSignUp).isEnabled
    /**
     * Both parts are required, so a screen finishing with RESULT_CANCELED does not count as a
     * successful sign-in.
     */
    private fun Activity.finishedOk() = isFinishing && shadowOf(this).resultCode == Activity.RESULT_OK
    /**
     * Null when the session store holds no user, which the tests turn into a failure with the
     * `!!`.
     */
    private fun user() = CommonInjector.getComponent().sessionStore().user

    private fun alertText(): String {
        // Waits with the clock advancing, because the alert appears only after the server call
        // returns on the main looper.
        waitLonger("the alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /** Facebook sign-in, with [fbToken] as the signed-in Facebook account. */
    private fun facebook(fbToken: String, screen: LoginActivity = start()) = screen.apply {
        // Only the token string differs between calls; the tests use it to pick which server-side
        // Facebook account signs in.
        AccessToken.currentAccessToken = AccessToken(fbToken, "app", "fb-user")
        click(R.id.btnFbLogin)
    }

    private fun documentsIntent(login: LoginActivity): Intent {
        // Only peeks while waiting, then consumes the intent on the next line, so a later call
        // waits for a fresh start of the documents screen.
        waitFor("the documents screen") { shadowOf(login).peekNextStartedActivityForResult() != null }
        return shadowOf(login).nextStartedActivityForResult.intent
    }

    @Test
    fun signInRefusesAWrongPasswordThenStoresTheSession() {
        val screen = start()
        screen.type(R.id.edtEmail, "mario@example.com")
        screen.type(R.id.edtPassword, "wrong-password")
        screen.click(R.id.btnLoginSignUp)
        assertEquals("Wrong email or password", alertText())
        // After the refusal the screen must stay open and Hawk must hold no token.
        assertFalse(screen.isFinishing || Hawk.contains("token"))
        screen.type(R.id.edtPassword, "secret123")
        screen.click(R.id.btnLoginSignUp)
        waitLonger("sign-in") { screen.finishedOk() }
        assertEquals(1, user()!!.id)
        // The token saved in Hawk must match exactly one row of the tokens table, and that row
        // must belong to user 1.
        assertEquals(1, LeagueServer.table("tokens").single { it.str("token") == Hawk.get<String>("token") }.get("user_id").asInt)
    }

    @Test
    fun formValidatesLiveAfterTheFirstSubmit() {
        val screen = start()
        screen.type(R.id.edtEmail, "mario@")
        // Before the first submit, typing an invalid email shows no error.
        assertNull(screen.error(R.id.edtEmailLayout))
        screen.click(R.id.btnLoginSignUp)
        // The failed submit starts an animation on the password layout, in addition to the field
        // errors.
        assertNotNull(screen.findViewById<View>(R.id.edtPasswordLayout).animation)
        assertEquals("Enter a valid email address", screen.error(R.id.edtEmailLayout))
        screen.type(R.id.edtPassword, "short")
        // After the first submit, typing alone refreshes the errors with no further click.
        assertEquals("The password needs at least 8 characters", screen.error(R.id.edtPasswordLayout))
        screen.type(R.id.edtEmail, "mario@example.com")
        assertNull(screen.error(R.id.edtEmailLayout))
        // Drains pending main-thread work to show that live validation never submits the form on
        // its own.
        idle()
        assertFalse(screen.isFinishing || Hawk.contains("token"))
    }

    @Test
    fun registrationRules() {
        // The arguments are, in order: email, password, email confirmation, name, surname, terms
        // checked, privacy checked. Each empty or unchecked input adds its own error, and
        // comparing sets ignores their order.
        assertEquals(setOf(NAME_EMPTY, SURNAME_EMPTY, TERMS_NOT_CHECKED, PRIVACY_NOT_CHECKED, EMAIL_CONFIRM_EMPTY),
                AuthValidator.validateRegistration("a@b.it", "password9", "", "", "", false, false).toSet())
        assertEquals(listOf(NOT_MATCHING_EMAIL), AuthValidator.validateRegistration("a@b.it", "password9", "c@b.it", "A", "B", true, true))
        // The confirmation differs from the email only in letter case and gives no errors, so the
        // match ignores case, unlike the different address on the line above.
        assertEquals(emptyList<Any>(), AuthValidator.validateRegistration("a@b.it", "password9", "A@B.IT", "A", "B", true, true))
    }

    @Test
    fun registrationRefusesATakenEmailThenCreatesTheUser() {
        val screen = start()
        // Switching to registration reveals the name field, which stays hidden in sign-in mode.
        screen.click(R.id.btnGoRegistration)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.edtNameLayout).visibility)
        screen.click(R.id.checkBoxTerms)
        screen.click(R.id.checkBoxPrivacy)
        // Fills the email and its confirmation with the same value and keeps the other fields
        // fixed, so the two submits differ only in the email.
        fun submit(email: String) {
            listOf(R.id.edtEmail to email, R.id.edtEmailcheck to email, R.id.edtPassword to "password9",
                    R.id.edtName to "Luca", R.id.edtLastName to "Verdi").forEach { (id, text) -> screen.type(id, text) }
            screen.click(R.id.btnLoginSignUp)
        }
        submit("giulia@example.com")
        // The first email already exists on the server, so the registration is refused with this
        // alert.
        assertEquals("This email is already registered", alertText())
        submit("luca@example.com")
        waitLonger("registration") { screen.finishedOk() }
        assertEquals("luca@example.com", user()!!.email)
        // The new server row must store the typed password as given.
        assertTrue(LeagueServer.table("users").any { it.str("email") == "luca@example.com" && it.str("password") == "password9" })
    }

    @Test
    fun signedInUserFinishesAtOnce() {
        // Signing in before the screen opens makes it finish by itself, with no input.
        signIn(2)
        val screen = start()
        waitLonger("the finish") { screen.finishedOk() }
    }

    @Test
    fun termsAndPrivacyShowInTheirSheets() {
        val screen = start()
        for ((link, sheetId, title) in listOf(Triple(R.id.linkTerms, R.id.termsSheet, "Terms of service"),
                Triple(R.id.linkPrivacy, R.id.privacySheet, "Privacy policy"))) {
            val sheet = screen.findViewById<ViewGroup>(sheetId)
            // Both sheets use the WebView id privacyContent, so the lookup is scoped to each
            // sheet.
            val web = shadowOf(sheet.findViewById<WebView>(R.id.privacyContent))
            // The link is clicked again on every check until the sheet's WebView has loaded data.
            waitFor("the text of $title") { screen.click(link); web.lastLoadData != null }
            assertTrue(web.lastLoadData.data.contains("<h1>$title</h1>"))
            waitLonger("$title open") { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED }
            // figureOutBtn must collapse the sheet it belongs to.
            sheet.findViewById<View>(R.id.figureOutBtn).performClick()
            waitLonger("$title closed") { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_COLLAPSED }
        }
    }

    @Test
    fun recoverOpensTheSitesPage() {
        val screen = start()
        // Asks the activity's ViewModel store for LoginViewModel, meant to reach the instance the
        // screen already holds, so its siteUri can be awaited.
        val viewModel = ViewModelProviders.of(screen, Factory()).get(LoginViewModel::class.java)
        // The recover button is pressed only after the site address has arrived.
        waitFor("the site") { viewModel.siteUri != null }
        screen.click(R.id.btnRecoverPassword)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://localhost:18089/site/recover.php", opened.dataString)
    }

    @Test
    fun facebookSignInIsCancelledThenSignsInAKnownAccount() {
        val screen = start()
        // No token is set yet in this test, so this attempt ends without a sign-in. Meanwhile the
        // loader shows and the submit button is disabled until the looper is drained.
        screen.click(R.id.btnFbLogin)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.loader).visibility)
        assertFalse(screen.enabled())
        idle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loader).visibility)
        assertTrue(screen.enabled())
        facebook("fb-mario", screen)
        waitLonger("Facebook sign-in") { screen.finishedOk() }
        assertEquals(1, user()!!.id)
    }

    @Test
    fun facebookSignInWaitsForTheDocuments() {
        val login = facebook("fb-luca")
        // Cancelling the documents screen must leave the login screen open and enabled, with no
        // token stored.
        shadowOf(login).receiveResult(documentsIntent(login), Activity.RESULT_CANCELED, null)
        assertTrue(login.enabled())
        assertFalse(login.isFinishing || Hawk.contains("token"))
        // A second Facebook attempt on the same screen must start the documents screen again;
        // documentsIntent takes that new intent.
        val intent = documentsIntent(facebook("fb-luca", login))
        val documents = Robolectric.buildActivity(DocumentActivity::class.java, intent).setup().get()
        val web = shadowOf(documents.findViewById<WebView>(R.id.document_web_view))
        // The three documents appear in this order. Mandatory ones hide the decline button, so
        // they are accepted, and the optional one is declined.
        for ((title, mandatory) in listOf("Terms of service" to true, "Privacy policy" to true, "Newsletter" to false)) {
            waitFor(title) { web.lastLoadData?.data?.contains(title) == true }
            assertEquals(if (mandatory) View.GONE else View.VISIBLE, documents.findViewById<View>(R.id.decline_button).visibility)
            documents.click(if (mandatory) R.id.accept_button else R.id.decline_button)
        }
        waitFor("the documents answered") { documents.finishedOk() }
        // The latest answer row for NEWSLETTER must record the decline.
        assertFalse(LeagueServer.table("document_answers").last { it.str("name") == "NEWSLETTER" }.bool("accepted"))
        // Returning RESULT_OK makes the login screen retry the Facebook sign-in, which now
        // succeeds.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null)
        waitLonger("the retried sign-in") { login.finishedOk() }
        assertEquals("luca@example.com", user()!!.email)
    }

    @Test
    fun documentErrorClosesTheScreenWithoutResult() {
        signIn(1)
        // Builds a documents screen for a single mandatory document named GONE, with user 1
        // already signed in.
        val intent = DocumentActivity.createIntent(Robolectric.buildActivity(Activity::class.java).get(), arrayListOf(Document("GONE", true)))
        val documents = Robolectric.buildActivity(DocumentActivity::class.java, intent).setup().get()
        documents.onBackPressed()
        // Back alone does not close the screen while that document is pending.
        assertFalse(documents.isFinishing)
        waitFor("the error") { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Once the error dialog's positive button is handled, the screen finishes with
        // RESULT_CANCELED.
        idle()
        assertTrue(documents.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(documents).resultCode)
    }

    @Test
    fun facebookWithoutEmailAsksForIt() {
        val screen = facebook("fb-giulia")
        fun answer(email: String) {
            var field: EditText? = null
            waitFor("the email dialog") {
                // The email prompt is an AlertDialog whose custom frame holds the EditText as its
                // first child; the loop polls until that dialog is showing.
                field = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<ViewGroup>(R.id.custom)?.getChildAt(0) as? EditText
                field != null
            }
            field!!.setText(email)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // An invalid address is refused with an alert.
        answer("not-an-email")
        assertEquals("The email address is not valid", alertText())
        ShadowDialog.getLatestDialog().dismiss()
        // After the alert is dismissed, a new Facebook attempt must ask for the email again; a
        // valid one signs in as user 2.
        facebook("fb-giulia", screen)
        answer("giulia@example.com")
        waitLonger("sign-in") { screen.finishedOk() }
        assertEquals(2, user()!!.id)
    }
}
