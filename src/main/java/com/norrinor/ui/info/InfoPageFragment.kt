/*
 * Fills the info page's texts once its view exists. These are the app name, a version text built
 * from the installed package's versionName, and an organization block taken from AppState's
 * selected organization.
 */
package com.norrinor.ui.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrinor.application.NorrinorApp
import com.norrinor.forzapescaraleague.R

/**
 * The info page (drawer "info"): the app's name and version, and the selected organization's name and organizer
 * (left out when no organization is selected).
 */
class InfoPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_info_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        // Flags 0 asks for the basic package info only, which includes versionName.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        view.findViewById<TextView>(R.id.info_app_name).text = getString(R.string.app_name)
        view.findViewById<TextView>(R.id.info_app_version).text = getString(R.string.info_version, version)

        val organization = (requireActivity().application as NorrinorApp).appComponent.appState().selectedOrganization()
        // With no organization the whole block is hidden, and its two texts are set to null.
        view.findViewById<View>(R.id.info_organization).visibility = if (organization == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.info_organization_name).text = organization?.name
        view.findViewById<TextView>(R.id.info_organizer).text = organization?.organizerName
    }
}
