/*
 * Binds the player form to PlayerFormViewModel. onCreate reads userId and gets the view model, and
 * onViewCreated wires the save button and observes profile and saveState. Profile results fill the
 * three fields and save results show a toast; both drive the progress bar and the save button
 * through showLoading.
 */
package com.norrinor.ui.shared.playerForm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.Player
import com.norrinor.core.network.Resource
import com.norrinor.core.network.Status
import com.norrinor.forzapescaraleague.R

/**
 * The player profile of user [userId] (FragmentActivity's FRAGMENT_FORM_PLAYER, the "complete your player
 * profile" suggestion): loaded from the server into the form, and saved there with the save button.
 */
@FragmentWithArgs
class PlayerFormFragment : Fragment() {

    /**
     * 0 when the arguments carry no userId.
     */
    @Arg(required = false) @JvmField var userId: Int = 0

    private lateinit var viewModel: PlayerFormViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which uses userId.
        PlayerFormFragmentBuilder.injectArgs(this)
        // Scoped to this fragment, so profile and saveState outlive a configuration change;
        // injection happens again on each onCreate.
        viewModel = ViewModelProviders.of(this).get(PlayerFormViewModel::class.java)
        (requireActivity().application as NorrinorApp).appComponent.inject(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_player_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.player_form_save).setOnClickListener {
            // Fields are read and trimmed at tap time, so " 10 " is sent as "10".
            viewModel.saveProfile(userId, field(R.id.player_form_name).text.toString().trim(),
                    field(R.id.player_form_role).text.toString().trim(), field(R.id.player_form_jersey).text.toString().trim())
        }
        viewModel.profile.observe(viewLifecycleOwner, Observer { showProfile(it) })
        viewModel.saveState.observe(viewLifecycleOwner, Observer { showSaveState(it) })

        // Loads only when profile has no value yet. A recreated view reuses the kept result, which
        // LiveData delivers again to the new observer.
        if (viewModel.profile.value == null) viewModel.loadProfile(userId)
    }

    /**
     * Looked up in the current view on each call, and throws when there is no view.
     */
    private fun field(id: Int) = requireView().findViewById<EditText>(id)

    private fun showProfile(resource: Resource<Player>) {
        showLoading(resource.status == Status.LOADING)
        when (resource.status) {
            // A success without data leaves the fields as they are.
            Status.SUCCESS -> resource.data?.let {
                field(R.id.player_form_name).setText(it.name)
                field(R.id.player_form_role).setText(it.role)
                field(R.id.player_form_jersey).setText(it.jerseyNumber)
            }
            Status.ERROR -> Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show()
            else -> {}
        }
    }

    /**
     * A successful save also sets profile in the view model, so showProfile runs first and refills
     * the fields with the saved values before this toast.
     */
    private fun showSaveState(resource: Resource<Player>) {
        showLoading(resource.status == Status.LOADING)
        when (resource.status) {
            Status.SUCCESS -> Toast.makeText(context, R.string.player_form_saved, Toast.LENGTH_SHORT).show()
            Status.ERROR -> Toast.makeText(context, R.string.player_form_save_error, Toast.LENGTH_LONG).show()
            else -> {}
        }
    }

    /** While loading or saving, the progress shows and the form can't be sent again. */
    private fun showLoading(loading: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.player_form_progress).visibility = if (loading) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.player_form_save).isEnabled = !loading
    }
}
