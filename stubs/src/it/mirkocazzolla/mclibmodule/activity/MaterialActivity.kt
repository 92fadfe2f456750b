// Stand-in for the mclibmodule library's activity base (not public): an AppCompatActivity with the action bar helpers the app calls.
package it.mirkocazzolla.mclibmodule.activity

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity

open class MaterialActivity : AppCompatActivity() {

    fun setDisplayHomeAsUp(shown: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(shown)
    }

    companion object {
        /** [dp] in pixels on this device. */
        @JvmStatic
        fun dpToPx(dp: Float, context: Context): Float =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
