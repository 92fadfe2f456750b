/*
 * Opens an image picker limited to JPEG, with camera capture, from either an activity or a
 * fragment, and passes the chosen image URIs and a gallery id to UploadImageService. launch starts
 * the picker under the stored request code, and the host must then forward its onActivityResult
 * here, where only a matching code with RESULT_OK starts the upload.
 */
package com.norrinor.core.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.norrinor.core.services.UploadImageService
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class PhotoChooser(private val fragment: Fragment? = null, private val activity: Activity? = null, private val requestCode: Int) {

    init {
        // At least one host is needed; when both are given, the activity is used both to open the
        // picker and to start the upload.
        if (activity == null && fragment == null) throw IllegalArgumentException("launch() needs an activity or a fragment as parameter!")
    }

    fun launch(maxSelectable: Int = 15) {
        // A fragment that is not attached has no context, so launch then does nothing.
        val context = activity ?: fragment?.context ?: return
        val provider = if (activity != null)
            Matisse.from(activity) else
            Matisse.from(fragment)

        provider.choose(MimeType.of(MimeType.JPEG))
                .countable(true)
                .maxSelectable(maxSelectable)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, context.packageName + ".fileprovider"))
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent, galleryId: Int) {
        // Other request codes and cancelled picks are ignored, and a detached fragment drops the
        // result too.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            val hostActivity = activity ?: fragment?.activity ?: return
            val uriList = Matisse.obtainResult(data)
            UploadImageService.start(hostActivity, uriList, galleryId)
        }
    }
}
