package com.norrinor.androidlightbox

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

/**
 * An image that, once given the address of its full picture, opens it on a black full-screen lightbox when
 * tapped; a tap on the lightbox closes it.
 */
class LightboxImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var lightboxImageUrl: String? = null

    fun setLightboxImageUrl(url: String) {
        lightboxImageUrl = url
        setOnClickListener { openLightbox() }
    }

    private fun openLightbox() {
        val url = lightboxImageUrl ?: return
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(context).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ScaleType.FIT_CENTER
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image)
        Glide.with(context).load(url).into(image)
        dialog.show()
    }
}
