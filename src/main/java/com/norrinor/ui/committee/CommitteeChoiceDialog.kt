/*
 * Shows a dialog whose list starts empty and fills with committee titles once getCommittees
 * answers; tapping a title sends chooseCommittee for that committee. The committees field keeps
 * the loaded list in the same order as the adapter's titles, so a tapped position indexes it
 * directly. Network failures show a toast.
 */
package com.norrinor.ui.committee

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.IdTitle
import com.norrinor.forzapescaraleague.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Lists the organization's committees from the server; the one chosen becomes the user's committee
 * there.
 */
class CommitteeChoiceDialog : DialogFragment() {

    /**
     * Resolved on first use in onCreateDialog, while the activity is attached.
     */
    private val api by lazy { (requireActivity().application as NorrinorApp).appComponent.proManagerAPI() }
    /**
     * Needs the arguments set by newInstance; requireArguments throws when there are none.
     */
    private val organizationId by lazy { requireArguments().getInt(ORGANIZATION_ID) }
    private var committees = listOf<IdTitle>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        api.getCommittees(organizationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    committees = list
                    adapter.addAll(list.map { it.title })
                }, { showError() })
        // A tapped item also dismisses the dialog, as AlertDialog does for adapter items.
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.committee_choice_title)
                .setAdapter(adapter) { _, position -> choose(committees[position]) }
                .create()
    }

    private fun choose(committee: IdTitle) {
        // The application context still works for the toast after the dialog has closed on the
        // tap.
        val context = requireContext().applicationContext
        api.chooseCommittee(organizationId, committee.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show() })
    }

    /**
     * Shows no toast if the dialog is no longer attached when the error arrives.
     */
    private fun showError() = context?.let { Toast.makeText(it, R.string.network_error, Toast.LENGTH_LONG).show() }

    companion object {
        private const val ORGANIZATION_ID = "organization_id"

        fun newInstance(organizationId: Int) = CommitteeChoiceDialog().apply {
            arguments = Bundle().apply { putInt(ORGANIZATION_ID, organizationId) }
        }
    }
}
