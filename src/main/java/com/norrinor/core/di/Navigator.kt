/*
 * Opens app screens through implicit ACTION_VIEW intents whose URI uses the package name as
 * scheme, followed by a path and query, e.g. <package>://news?id=7. Each method logs, builds the
 * URI, then starts it from the given Activity. When the Activity is null, it starts it from the
 * stored Context with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
 * from a non-Activity context.
 */
package com.norrinor.core.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.norrinor.core.models.GalleryEntityType

class Navigator (private val context: Context) {

    /**
     * Scheme prefix computed once at construction and shared by every route below.
     */
    private val baseUri = context.packageName + "://"

    fun navigateToGallery(activity: Activity?, id: Int) {
        Log.d(TAG, "Navigating to Gallery ID: $id")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "gallery?id=$id"))

        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun navigateToGalleryList(activity: Activity?, entityType: GalleryEntityType, id: Int) {
        Log.d(TAG, "Navigating to GalleryList (GalleryEntityType: $entityType - EntityID: $id)")
        // entityType goes through GalleryEntityType.toString, so TEAM with id 3 yields
        // gallerylist?entity=team&id=3.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "gallerylist?entity=$entityType&id=$id"))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    /**
     * Defaults to no Activity, so a bare call starts login in a new task.
     */
    fun navigateToLogin(activity: Activity? = null) {
        Log.d(TAG, "Navigating to Login")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "login"))
        if (activity == null) {
            // Assigns rather than adds flags; on this freshly built intent the effect is the same.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // Started for a result with request code 987, so the outcome is delivered to this
            // Activity's onActivityResult; the context path gets no result back.
            activity.startActivityForResult(intent, 987)
        }
    }

    fun navigateToNews(activity: Activity?, id: Int) {
        Log.d(TAG, "Navigating to News (News ID: $id)")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "news?id=$id"))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun navigateToOrganizationChooser(activity: Activity?) {
        Log.d(TAG, "Navigating to Organization Chooser")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "organization-chooser"))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun navigateToPage(activity: Activity?, id: Int) {
        Log.d(TAG, "Navigating to Page (Page ID: $id)")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "page?id=$id"))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    /**
     * Both ids travel as query parameters, e.g. galleryId 4 and selectedId 12 give
     * photo?galleryId=4&selectedId=12.
     */
    fun navigateToPhotoPager(activity: Activity?, galleryId: Int, selectedId: Int) {
        Log.d(TAG, "Navigating to PhotoPager (GalleryId: $galleryId - EntityID: $selectedId)")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "photo?galleryId=$galleryId&selectedId=$selectedId"))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun navigateToSplashScreen(activity: Activity? = null, value: Boolean = true) {
        Log.d(TAG, "Navigating to SplashScreen")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUri + "splash"))
        // Flags are set on both paths. CLEAR_TASK together with NEW_TASK empties the target task
        // before the splash screen starts, so earlier screens are not left on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (activity == null) {
            context.startActivity(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    companion object {
        private val TAG = Navigator::class.java.simpleName
    }
}
