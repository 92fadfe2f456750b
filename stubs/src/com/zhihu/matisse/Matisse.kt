// Stand-in for Matisse, the image chooser library (not served here): the selection is made in the system's
// picker of documents (ACTION_GET_CONTENT for the chosen types, several at once when more than one may be
// picked), and its answer is read back as the list of chosen Uris.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class Matisse private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    internal fun startForResult(intent: Intent, requestCode: Int) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode) else activity!!.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Matisse(activity, null)

        @JvmStatic
        fun from(fragment: Fragment?) = Matisse(null, fragment)

        /** The Uris chosen in the picker: several in its clip data, or one as its data. */
        @JvmStatic
        fun obtainResult(data: Intent): List<Uri> =
                data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data.data)
    }
}

enum class MimeType(val type: String) {
    JPEG("image/jpeg");

    companion object {
        @JvmStatic
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = setOf(type, *rest)
    }
}

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    /** The picker of the system numbers nothing: kept for the caller's chain. */
    fun countable(countable: Boolean) = this

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    /** The picker of the system offers the device's own sources, its camera among them where it has one. */
    fun capture(enable: Boolean) = this

    fun captureStrategy(captureStrategy: CaptureStrategy) = this

    fun imageEngine(imageEngine: GlideEngine) = this

    fun forResult(requestCode: Int) = matisse.startForResult(Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeTypes.singleOrNull()?.type ?: "image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.type }.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1), requestCode)
}
