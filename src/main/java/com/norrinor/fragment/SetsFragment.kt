/*
 * Shows a match's per-set breakdown. create packs a JSON array of sets, two team names and two
 * final scores into the fragment arguments. onCreate parses them back into fields, and
 * onViewCreated then fills the two name labels and the set list and highlights the team with the
 * higher score. The lateinit names must be set in onCreate before onViewCreated reads them.
 */
package com.norrinor.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norrinor.R
import com.norrinor.adapter.SetsAdapter
import com.norrinor.`object`.Set
import com.norrinor.forzapescaraleague.R as AppR
import org.json.JSONArray

class SetsFragment : Fragment() {

    /**
     * Filled once in onCreate. The adapter gets a copy through toList, so later changes to this
     * list would not reach the screen.
     */
    private var sets = mutableListOf<Set>()
    private var scoreA: Int = 0
    private var scoreB: Int = 0

    private lateinit var teamAName: String
    private lateinit var teamBName: String


    companion object {
        @JvmStatic
        fun newInstance(jsonSets: String, teamAName: String, teamBName: String,
                        scoreA: Int, scoreB: Int): SetsFragment {
            // Same as create, but exposed as a static method for Java callers through @JvmStatic.
            return create(jsonSets, teamAName, teamBName, scoreA, scoreB)
        }

        fun create(jsonSets: String, teamAName: String, teamBName: String,
                   scoreA: Int, scoreB: Int): SetsFragment {
            val fragment = SetsFragment()
            val args = Bundle()
            // These keys must match the ones read in onCreate. The team names are stored under the
            // "playerAName" and "playerBName" keys.
            args.putString("set", jsonSets)
            args.putString("playerAName", teamAName)
            args.putString("playerBName", teamBName)
            args.putInt("scoreA", scoreA)
            args.putInt("scoreB", scoreB)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvPlayerA = requireView().findViewById<TextView>(R.id.team_a_name)
        tvPlayerA.text = teamAName

        val tvPlayerB = requireView().findViewById<TextView>(R.id.team_b_name)
        tvPlayerB.text = teamBName

        val rv = requireView().findViewById<RecyclerView>(R.id.sets_list)
        rv.apply {
            setHasFixedSize(true)
            adapter = SetsAdapter(sets.toList())
        }

        // Picks the winner's label. Scores 3 and 1 bold team A, while 2 and 2 give null, so
        // neither label is styled.
        val textView: TextView? = when {
            scoreA > scoreB -> requireView().findViewById(R.id.team_a_name)
            scoreB > scoreA -> requireView().findViewById(R.id.team_b_name)
            else -> null
        }
        textView?.apply {
            setTextColor(ContextCompat.getColor(view.context, AppR.color.apptheme))
            setTypeface(typeface, Typeface.BOLD)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().let {
            // The "set" argument must hold valid JSON array text, because JSONArray throws on
            // malformed input.
            val array = JSONArray(it.getString("set"))
            val count = array.length()
            // The guard only skips mapTo for an empty array; each element of a non-empty array
            // becomes one Set, in order.
            if (count > 0) {
                (0 until count).mapTo(sets) {
                    Set(array.getJSONObject(it))
                }
            }
            // The !! requires the fragment to have been built through create, which always stores
            // both names.
            teamAName = it.getString("playerAName")!!
            teamBName = it.getString("playerBName")!!
            scoreA = it.getInt("scoreA")
            scoreB = it.getInt("scoreB")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(AppR.layout.fragment_sets, container, false)
    }
}
