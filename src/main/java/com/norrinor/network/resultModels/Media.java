package com.norrinor.network.resultModels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * List item for media. Two items are equal when their urls match, whatever their type or title.
 */
public class Media extends AbstractFlexibleItem<Media.ViewHolder> {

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

    /**
     * The receiver's url must not be null. A Media with an equal url counts as equal even if its
     * type or preview differ.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Media){
            Media other = (Media)obj;
            return url.equals(other.getUrl());
        }
        return false;
    }

    /**
     * The preview fades in over 500 ms. This method only ever hides the play icon, for any type
     * other than VIDEO or MP4, including a null type.
     */
    @Override
    public void l(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Glide.t(holder.b.getContext())
                .t(previewUrl)
                .L0(DrawableTransitionOptions.j(500))
                .B0(holder.mediaPreview);
        holder.mediaTitle.setText(title);
        if(mediaType != MediaType.VIDEO && mediaType != MediaType.MP4) {
            holder.mediaPlayVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout returned by d() without attaching it to the parent; the adapter attaches
     * the row itself.
     */
    @Override
    public ViewHolder k(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(d(), parent, false), adapter);
    }

    /**
     * Wire values for "type". A value that matches none of them leaves mediaType null.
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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int d() {
        return R.layout.item_media;
    }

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
