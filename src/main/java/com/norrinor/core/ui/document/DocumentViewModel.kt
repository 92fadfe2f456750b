/*
 * Shows a queue of documents one at a time. Assigning documentList shows its head: it stores that
 * document, publishes its acceptance flag and loads its content into contentLiveData.
 * acceptDocument sends the user's decision and, on success, removes an entry and reassigns
 * documentList so the observer runs again. Every result and error is delivered to the LiveData
 * fields on the main thread, and errors surface as a string resource id through errorEvent.
 */
package com.norrinor.core.ui.document

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.R
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Document
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.utils.livedata.SingleLiveEvent
import javax.inject.Inject
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DocumentViewModel : ViewModel() {

    @Inject
    lateinit var norrinorAPI: NorrinorAPI

    var comment: String? = null

    private var document: Document? = null

    /**
     * The observer runs on every assignment of documentList, not when the current list is changed
     * in place. So any change that should update the screen must assign a list.
     */
    var documentList by Delegates.observable(mutableListOf<Document>()) { _, _, newDocList ->
        if (newDocList.isEmpty()) {
            emptyListEvent.setValue(true)
        } else {
            document = newDocList.first()
            // A document whose mandatory flag is null is treated as true.
            acceptedLiveData.setValue(document?.mandatory ?: true)
            // The content request runs on the IO scheduler. The response body is read as a string
            // on the main thread before it is posted.
            norrinorAPI.getDocumentContent(newDocList.first().name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ contentLiveData.setValue(it.string()) },
                            {
                                it.printStackTrace()
                                errorEvent.setValue(R.string.error_generic)
                            })
        }
    }

    val contentLiveData = MutableLiveData<String>()
    val emptyListEvent = SingleLiveEvent<Boolean>()
    val acceptedLiveData = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Int>()

    init {
        // Both the observer and acceptDocument use norrinorAPI. The initial empty list never
        // triggers the observer, so nothing uses the API before injection.
        CommonInjector.getComponent().inject(this)
    }

    /**
     * Does nothing until the observer has picked a document. The current comment text is sent
     * along with the decision.
     */
    fun acceptDocument(accepted: Boolean) {
        document?.let {
            norrinorAPI.setDocumentAcceptStatus(it.name, accepted, comment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Drop the handled document and reassign the list so the observer shows the next one
                        documentList.remove(it)
                        // When the list is now empty, a fresh empty list is assigned, and the
                        // observer then fires emptyListEvent instead of loading content.
                        documentList = if (documentList.isEmpty()) mutableListOf() else mutableListOf(*documentList.toTypedArray())
                    },
                            {
                                it.printStackTrace()
                                errorEvent.setValue(R.string.error_generic)
                            })
        }
    }
}
