/*
 * Shows one news item or page whose id comes from the launching intent's URI, with image, title,
 * description, date, HTML body, a share action and optional reactions. onCreate stores the id in
 * NewsViewModel and observes its newsLiveData, and renderNews draws every non-null value. The HTML
 * body is loaded only after the first layout pass plus 300 ms, through reloadWebContent. Sharing
 * works from the floating button, or from a menu item that updateShareVisibility shows only while
 * the app bar is collapsed. A chosen reaction is passed back to the view model.
 */
package com.norrinor.news

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.androidlightbox.LightboxImageView
import com.norrinor.core.models.News
import com.norrinor.core.utils.StringUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.reactions.Reaction
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.security.InvalidParameterException

class NewsActivity : AppCompatActivity() {

    private lateinit var viewModel: NewsViewModel
    private var menu: Menu? = null

    /**
     * A null value is ignored, so the screen keeps whatever was drawn last.
     */
    private fun onNewsChanged(news: News?) {
        news?.let {
            renderNews(it)
        }
    }

    /**
     * The View parameter is unused but is required for the method reference passed as the click
     * listener.
     */
    private fun onFabClick(view: View) {
        shareNews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun renderNews(news: News) {
        // An empty image URL hides the image view. Otherwise Glide loads the image center-cropped
        // with a 500 ms cross-fade, and the same URL is handed to the lightbox view.
        if(news.image.isNotEmpty()) {
            findViewById<LightboxImageView>(R.id.news_image).visibility = View.VISIBLE
            Glide.with(this)
                    .load(news.image)
                    .placeholder(R.color.image_placeholder)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(findViewById<LightboxImageView>(R.id.news_image))


            findViewById<LightboxImageView>(R.id.news_image).setLightboxImageUrl(news.image)
        }
        else {
            findViewById<LightboxImageView>(R.id.news_image).visibility = View.GONE

        }

        findViewById<TextView>(R.id.news_title).text = news.title
        // A null or empty description or date hides its view rather than showing blank text.
        if(news.description.isNullOrEmpty()) {
            findViewById<TextView>(R.id.news_description).visibility = View.GONE
        }
        else {
            findViewById<TextView>(R.id.news_description).text = news.description
        }
        if(news.date.isNullOrEmpty()) {
            findViewById<TextView>(R.id.news_date).visibility = View.GONE
        }
        else {
            // The !! holds because the null case took the branch above.
            findViewById<TextView>(R.id.news_date).text = StringUtils.formatDate(news.date!!)
        }

        // Clears any earlier page at once; the real body is loaded later by reloadWebContent.
        findViewById<WebView>(R.id.news_content).loadUrl("about:blank")
        // Long clicks are consumed and haptics are turned off, so pressing on the content gives no
        // selection or feedback.
        findViewById<WebView>(R.id.news_content).setOnLongClickListener(this::consumeLongClick)
        findViewById<WebView>(R.id.news_content).setLongClickable(false)
        findViewById<WebView>(R.id.news_content).setHapticFeedbackEnabled(false)
        findViewById<WebView>(R.id.news_content).settings.javaScriptEnabled = true

        val layout = findViewById<CoordinatorLayout>(R.id.coordinator)
        // The listener removes itself on its first call, so the body load is scheduled once per
        // renderNews. It then waits a further 300 ms on a Handler bound to the current thread
        // before loading.
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Handler().postDelayed(
                        {
                            reloadWebContent(news)
                        }
                        , 300)

            }
        })

        // A null or empty shareLink counts as no link, which hides the button and keeps the menu
        // item hidden.
        val hasShareLink = news.shareLink?.isNotEmpty() == true
        if(hasShareLink) {
            findViewById<FloatingActionButton>(R.id.share_fab).show()
        }
        else {
            findViewById<FloatingActionButton>(R.id.share_fab).hide()
        }
        // Registered on every renderNews call, so each new news value adds one more offset
        // listener.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset -> updateShareVisibility(hasShareLink, appBarLayout, verticalOffset) })

        // The divider and the container share one visibility, tied to whether the news carries
        // reaction info.
        val visibility = if(news.reactionInfo == null) View.GONE  else View.VISIBLE
        findViewById<View>(R.id.reaction_divider).visibility = visibility
        findViewById<FrameLayout>(R.id.reaction_container).visibility = visibility

        // Only runs when reaction info exists; the selection callback forwards the chosen
        // reaction, possibly null, to the view model.
        news.reactionInfo?.apply {
            SocialBarUtils().bindReactions(
                    reactionButton = findViewById(R.id.reaction_button),
                    reactionSummary = findViewById(R.id.reaction_summary),
                    reactionInfo = this,
                    listener = object : SocialBarUtils.ReactionSelectedListener {
                        override fun onReactionSelected(reaction: Reaction?) {
                            viewModel.setReaction(reaction)
                        }
                    })
        }

    }

    /**
     * A null base URL leaves the page's base as about:blank, so relative links inside the HTML do
     * not resolve against any server.
     */
    private fun reloadWebContent(news: News) {
        findViewById<WebView>(R.id.news_content)?.loadDataWithBaseURL(null, news.content, "text/html; charset=utf-8", "UTF-8", null)
    }

    // The share menu item is shown only while the app bar is fully collapsed
    private fun updateShareVisibility(hasShare: Boolean, appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The item is visible only when the offset equals minus the collapsing height plus the
        // toolbar height. For a 600 px collapsing layout and a 150 px toolbar, that is -450.
        menu?.findItem(R.id.action_share)?.isVisible =
                hasShare &&
                verticalOffset == -findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).height +
                findViewById<Toolbar>(R.id.toolbar).height
    }

    /**
     * Returning true marks the long click as handled, which stops the WebView's default long-press
     * behaviour.
     */
    private fun consumeLongClick(v: View): Boolean {
        return true
    }


    /**
     * Uses the current LiveData value, so it does nothing before the first news arrives. The
     * subject is the title and the text is the share link.
     */
    private fun shareNews() {
        viewModel.newsLiveData.value?.let {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, it.title)
            share.putExtra(Intent.EXTRA_TEXT, it.shareLink)
            startActivity(Intent.createChooser(share, getString(R.string.share_title)))
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        // The view model comes from ViewModelProviders, so the same NewsViewModel, with its ids,
        // is kept across configuration changes of this activity.
        viewModel = ViewModelProviders.of(this, Factory()).get(NewsViewModel::class.java)
        viewModel.newsLiveData.observe(this, Observer { onNewsChanged(it) })

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply  {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).isTitleEnabled = false

        // Missing URI data throws InvalidParameterException and ends onCreate there.
        val data = intent.data ?: throw InvalidParameterException("Invalid intent data")
        // A host starting with "page" sets pageId and any other host sets newsId; for example,
        // host "pages" with id=12 gives pageId 12. A non-numeric id throws NumberFormatException
        // from toInt.
        if(data.getQueryParameter("id") != null) {
            if(data.host!!.startsWith("page")) {
                viewModel.pageId = data.getQueryParameter("id")!!.toInt()
            }
            else {
                viewModel.newsId = data.getQueryParameter("id")!!.toInt()
            }
        }

        // finish() only schedules the close, so the rest of onCreate, including the button
        // listener, still runs.
        if(viewModel.newsId == 0 && viewModel.pageId == 0) {
            Toast.makeText(this, "Content not found", Toast.LENGTH_SHORT).show()
            finish()
        }

        findViewById<FloatingActionButton>(R.id.share_fab).setOnClickListener(this::onFabClick)
    }

    /**
     * The menu is kept for updateShareVisibility, and the share item starts hidden until the app
     * bar collapses.
     */
    override fun onCreateOptionsMenu(menuIn: Menu?): Boolean {
        menu = menuIn
        menuInflater.inflate(R.menu.menu_news, menu)
        menu?.findItem(R.id.action_share)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow simply closes this activity.
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Share still falls through to super, whose result is returned.
        if(item.itemId == R.id.action_share) {
            shareNews()
        }
        return super.onOptionsItemSelected(item)
    }
}
