/*
 * Shows a queue of documents in a WebView and lets the user accept or decline each, while
 * DocumentViewModel holds the queue and decides what to show next. onCreate seeds the view model
 * from intent extras and sets up the WebView so the buttons are enabled only after a page finishes
 * loading. It then observes four view model streams: the HTML to show, an error string resource,
 * an empty-queue flag and an accepted flag. A true empty-queue flag finishes the activity with
 * RESULT_OK. An error dialog finishes it when dismissed. Back presses are ignored.
 */
package com.norrinor.core.ui.document

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.norrinor.core.R
import com.norrinor.core.models.Document

class DocumentActivity : AppCompatActivity() {

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		viewModel = ViewModelProviders.of(this)[DocumentViewModel::class.java]

		// A retained view model keeps its queue, so documents already answered stay answered.
		if (viewModel.documentList.isEmpty()) intent.getParcelableArrayListExtra<Document>(EXTRA_DOCUMENT_LIST)?.let {
			viewModel.documentList = it.toMutableList()
		}
		// Set on every creation, unlike the list; null when createIntent got no token.
		viewModel.comment = intent.getStringExtra(EXTRA_PENDING_FB_TOKEN)
		setContentView(R.layout.activity_document)

		findViewById<WebView>(R.id.document_web_view).apply {
			settings.javaScriptEnabled = true
			webViewClient = object : WebViewClient() {
				// Buttons come back only once a page has loaded, so an answer cannot be sent while
				// the next document is still loading.
				override fun onPageFinished(view: WebView?, url: String?) {
					this@DocumentActivity.findViewById<ProgressBar>(R.id.document_progress).visibility = View.GONE
					this@DocumentActivity.findViewById<Button>(R.id.accept_button).isEnabled = true
					this@DocumentActivity.findViewById<Button>(R.id.decline_button).isEnabled = true
				}

				override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
					this@DocumentActivity.findViewById<ProgressBar>(R.id.document_progress).visibility = View.VISIBLE
					this@DocumentActivity.findViewById<Button>(R.id.accept_button).isEnabled = false
					this@DocumentActivity.findViewById<Button>(R.id.decline_button).isEnabled = false
				}
			}
		}

		// Observers are bound to this activity's lifecycle, so updates arrive only while it is at
		// least started and stop when it is destroyed.
		viewModel.contentLiveData.observe(this) { showDocumentHtml(this, it) }
		viewModel.errorEvent.observe(this) { showErrorDialog(this, it) }
		viewModel.emptyListEvent.observe(this) { onResultReady(this, it) }
		viewModel.acceptedLiveData.observe(this) { updateButtonVisibility(this, it) }

		findViewById<Button>(R.id.accept_button).setOnClickListener { view -> onAcceptClicked(this, view) }
		findViewById<Button>(R.id.decline_button).setOnClickListener { view -> onDeclineClicked(this, view) }
	}

	/**
	 * Without a call to super, back never closes the screen; it closes only through onResultReady
	 * or the error dialog.
	 */
	override fun onBackPressed() {
		// Do nothing
	}

	private lateinit var viewModel: DocumentViewModel

	/**
	 * The helpers live in the companion, so each one takes the activity as a parameter.
	 */
	companion object {
		private const val EXTRA_PENDING_FB_TOKEN = "PENDING_FB_TOKEN_EXTRA"
		private const val EXTRA_DOCUMENT_LIST = "DOCUMENT_LIST_EXTRA"
		/* Creates the intent that starts the document activity
		 *
		 * @param fromActivity the context from which to spawn the new activity
		 * @param documents list of documents to display (see @link[Document])
		 */
		public fun createIntent(fromActivity: Activity, documents: ArrayList<Document>, token: String? = null): Intent {
			return Intent(fromActivity, DocumentActivity::class.java).apply {
				putParcelableArrayListExtra(EXTRA_DOCUMENT_LIST, documents)
				// The token extra is added only when non-null, so onCreate reads null otherwise.
				if (token != null) putExtra(EXTRA_PENDING_FB_TOKEN, token)
			}
		}

		private fun onAcceptClicked(activity: DocumentActivity, view: View) {
			activity.viewModel.acceptDocument(accepted = true)
		}

		private fun onDeclineClicked(activity: DocumentActivity, view: View) {
			activity.viewModel.acceptDocument(accepted = false)
		}

		private fun showDocumentHtml(activity: DocumentActivity, html: String?) {
			// A null value is ignored and the page already shown stays.
			html?.let {
				activity.findViewById<WebView>(R.id.document_web_view).loadData(it, "text/html", "utf-8")
			}
		}

		private fun showErrorDialog(activity: DocumentActivity, stringResId: Int?) {
			if (stringResId != null) {
				// The dialog cannot be cancelled, so OK is the only way out, and it finishes the
				// activity without setting a result.
				AlertDialog.Builder(activity)
						.setTitle(R.string.error_title)
						.setMessage(stringResId)
						.setPositiveButton(R.string.ok) { dialog, whichButton ->
							onErrorDialogDismissed(activity, dialog, whichButton)
						}
						.setCancelable(false)
						.show()
			}
		}

		private fun onErrorDialogDismissed(activity: DocumentActivity, dialog: DialogInterface, whichButton: Int) {
			activity.finish()
		}

		private fun onResultReady(activity: DocumentActivity, emptyList: Boolean?) {
			// Null or false leaves the activity open for the next document.
			if (emptyList == true) {
				activity.setResult(Activity.RESULT_OK)
				activity.finish()
			}
		}

		private fun updateButtonVisibility(activity: DocumentActivity, accepted: Boolean?) {
			accepted?.let {
				// Only the decline button changes: it is hidden after an accept and shown
				// otherwise. The accept button keeps its visibility.
				if (it) {
					activity.findViewById<Button>(R.id.decline_button).visibility = View.GONE
				} else {
					activity.findViewById<Button>(R.id.decline_button).visibility = View.VISIBLE
				}
			}
		}
	}

}
