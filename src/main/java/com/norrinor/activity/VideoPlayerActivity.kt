/*
 * Opens a screen with one VideoView. The controller is anchored to that same view, and start is
 * called as soon as the address is set.
 */
package com.norrinor.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.norrinor.forzapescaraleague.R

/**
 * Plays the video at the extra "video_url", with the playback controls.
 */
class VideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // When the extra is missing, the activity finishes before the video view is touched; the
        // layout has already been set by then.
        val url = intent.getStringExtra("video_url") ?: return finish()
        requireViewById<VideoView>(R.id.video_view).apply {
            setMediaController(MediaController(this@VideoPlayerActivity).also { it.setAnchorView(this) })
            setVideoURI(Uri.parse(url))
            start()
        }
    }
}
