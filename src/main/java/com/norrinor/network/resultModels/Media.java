/*
 * Gson model of one media entry that also serves as a FlexibleAdapter item: the adapter inflates
 * item_media, createViewHolder wraps the row in a ViewHolder whose fields ButterKnife fills, and
 * bindViewHolder loads the preview with Glide, sets the title and toggles the play icon from the
 * type. Equality and hashing rest on the url alone.
 */
package com.norrinor.network.resultModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.norrinor.forzapescaraleague.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

public class Media extends AbstractFlexibleItem<Media.ViewHolder> {

    /**
     * An unknown wire value leaves this null, since Gson's enum mapping only knows the three names
     * below.
     */
    @Expose
    @SerializedName("type")
    private MediaType mediaType;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("preview")
    private String previewUrl;

    @Override
    public boolean equals(Object obj) {
        // Type, title and preview are ignored, so two entries with the same url count as one item.
        if(obj instanceof Media){
            Media other = (Media)obj;
            return url.equals(other.getUrl());
        }
        return false;
    }

    /**
     * Follows equals: items with the same url have the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    /**
     * The preview fades in over 500 ms. The play icon shows for VIDEO and MP4 only, a null type
     * included among the others.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Glide.with(holder.itemView.getContext())
                .load(previewUrl)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(holder.mediaPreview);
        holder.mediaTitle.setText(title);
        holder.mediaPlayVideo.setVisibility(mediaType == MediaType.VIDEO || mediaType == MediaType.MP4 ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter inflates the layout returned by getLayoutRes() and attaches the row itself.
     */
    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Wire names differ from constant names: video-mp4 maps to MP4.
     */
    public enum MediaType {
        @SerializedName("video-mp4")
        MP4,
        @SerializedName("video")
        VIDEO,
        @SerializedName("photo")
        PHOTO
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Changing the url also changes equals and hashCode, so do it before the item goes into a
     * hashed collection.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_media;
    }

    /**
     * Fields are package-private so the generated Media$ViewHolder_ViewBinding can assign them;
     * bind runs in the constructor, so they are set before any bindViewHolder.
     */
    static class ViewHolder extends FlexibleViewHolder {

        @BindView(R.id.media_preview)
        ImageView mediaPreview;
        @BindView(R.id.media_title)
        TextView mediaTitle;
        @BindView(R.id.media_preview_playvideo)
        ImageView mediaPlayVideo;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
