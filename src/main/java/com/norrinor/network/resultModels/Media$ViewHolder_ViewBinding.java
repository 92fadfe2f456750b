/*
 * ButterKnife binding for Media's row holder: the constructor looks up three views by id in the
 * row and assigns them to the holder, and unbind clears them.
 */
package com.norrinor.network.resultModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrinor.forzapescaraleague.R;

public class Media$ViewHolder_ViewBinding implements Unbinder {
  private Media.ViewHolder target;

  public Media$ViewHolder_ViewBinding(Media.ViewHolder target, View source) {
    this.target = target;

    // A missing id or wrong view type throws at once, naming the field in the message.
    target.mediaPreview = Utils.findRequiredViewAsType(source, R.id.media_preview, "field 'mediaPreview'", ImageView.class);
    target.mediaTitle = Utils.findRequiredViewAsType(source, R.id.media_title, "field 'mediaTitle'", TextView.class);
    target.mediaPlayVideo = Utils.findRequiredViewAsType(source, R.id.media_preview_playvideo, "field 'mediaPlayVideo'", ImageView.class);
  }

  @Override
  public void unbind() {
    Media.ViewHolder target = this.target;
    // Unbind is one-shot: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaPreview = null;
    target.mediaTitle = null;
    target.mediaPlayVideo = null;
  }
}
