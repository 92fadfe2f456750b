/*
 * Loads the user's settings from ep_settings with the host's auth headers and builds one row per
 * entry of the returned "settings" object, in the order its keys iterate. A "switch" setting
 * becomes a SwitchCompat that posts its id and new value to the same endpoint through the host;
 * any other type is a plain TextView showing the title. Errors and failures show the host's error
 * screen.
 */
package com.norrinor.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.norrinor.`object`.Setting
import com.norrinor.activity.FragmentActivity
import com.norrinor.forzapescaraleague.R

/**
 * The signed-in user's settings (drawer "settings"): the server's {"settings": {id: {type, title, value}}}, one row
 * each; a "switch" row saves each change on the server at once.
 */
class SettingsFragment : LegacyRestFragment() {

    private var settings: List<Setting> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenName("Settings")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        callRest(getString(R.string.ep_settings), "REST_SETTINGS", (requireActivity() as FragmentActivity).buildAuthHeaders())
    }

    override fun onRestSuccess(msg: Message) {
        val json = restResult.getJSONObject("settings")
        // Each JSON key becomes that Setting's id; each reload replaces the whole list and all
        // rows.
        settings = json.keys().asSequence().map { Setting(json.getJSONObject(it), it) }.toList()
        val rows = requireView().findViewById<LinearLayout>(R.id.settings_rows)
        rows.removeAllViews()
        settings.forEach { rows.addView(row(it)) }
    }

    override fun onRestError(msg: Message) = (activity as FragmentActivity).showError()

    override fun onRestFailure(msg: Message) = (activity as FragmentActivity).showError()

    private fun row(setting: Setting): View {
        // 16dp in pixels, e.g. 40 px at density 2.5.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val view = if (setting.type == "switch") SwitchCompat(requireContext()).apply {
            // Only a value equal to true checks the switch; null or anything else leaves it off.
            isChecked = setting.value == true
            // Set after isChecked, so the initial state is not posted; the new state goes as
            // "true" or "false".
            setOnCheckedChangeListener { _, checked -> save(setting, checked.toString()) }
        } else TextView(requireContext())
        view.text = setting.title
        // The tag lets a row be found by its setting id.
        view.tag = setting.id
        view.setPadding(padding, padding, padding, padding)
        return view
    }

    /** Saves [value] for [setting] on the server. */
    private fun save(setting: Setting, value: String) {
        val host = requireActivity() as FragmentActivity
        // The value travels as a string together with the setting's id.
        host.callEndpoint(getString(R.string.ep_settings), host.buildAuthHeaders(), hashMapOf("id" to setting.id, "value" to value))
    }
}
