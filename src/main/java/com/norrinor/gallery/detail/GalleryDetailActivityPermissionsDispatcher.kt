/*
 * Gates the photo chooser behind read storage, write storage and camera permissions.
 * checkAndOpenPhotoChooser opens the chooser at once when all three are held and otherwise
 * requests them with code 0. handlePermissionResult opens the chooser only when that request
 * returns with every permission granted.
 */
package com.norrinor.gallery.detail

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)

private const val storageRequestCode = 0

fun GalleryDetailActivity.handlePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        storageRequestCode -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openPhotoChooser()
            }
        }
    }
}

fun GalleryDetailActivity.checkAndOpenPhotoChooser() {
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        openPhotoChooser()
    } else {
        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode)
    }
}
